// Stand-in for the ad SDK's interstitial ad: never loaded; each load reports no fill to the listener.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    /** Ignored. */
    public void setAdUnitId(String unitId) {
    }

    /** Load: posts no fill (error code 3) to the main thread, for the listener set by then. */
    public void loadAd(AdRequest request) {
        AdListener.postNoFill(() -> listener);
    }

    /** No ad is ever loaded. */
    public boolean isLoaded() {
        return false;
    }

    /** There is never an ad to show. */
    public void show() {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }
}
