// Stand-in for the ad SDK's banner view: never fills; each load reports no fill to the listener.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class f extends FrameLayout {
    private b_2 listener;

    public f(Context context) {
        super(context);
    }

    public void setAdSize(e size) {
    }

    public void setAdUnitId(String unitId) {
    }

    /** Load: posts no fill (error code 3) to the main thread, for the listener set by then. */
    public void a(d_2 request) {
        b_2.postNoFill(() -> listener);
    }

    public void setAdListener(b_2 listener) {
        this.listener = listener;
    }
}
