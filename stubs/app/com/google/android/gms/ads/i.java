// Stand-in for the ad SDK's interstitial ad: never loaded; each load reports no fill to the listener.
package com.google.android.gms.ads;

import android.content.Context;

public class i {
    private b_2 listener;

    public i(Context context) {
    }

    /** Sets the ad unit id; ignored. */
    public void a(String unitId) {
    }

    /** Load: posts no fill (error code 3) to the main thread, for the listener set by then. */
    public void a(d_2 request) {
        b_2.postNoFill(() -> listener);
    }

    /** isLoaded: no ad is ever loaded. */
    public boolean a() {
        return false;
    }

    /** Show: there is never an ad to show. */
    public void b() {
    }

    public void a(b_2 listener) {
        this.listener = listener;
    }
}
