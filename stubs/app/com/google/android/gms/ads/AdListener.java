// Stand-in for the ad SDK's ad listener: the base class the app's listeners extend; every callback is empty.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public class AdListener {
    /** Posts no fill (error code 3) on the main thread to the listener a loader holds by then. */
    static void postNoFill(final Supplier<AdListener> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener.get() != null) {
                    listener.get().onAdFailedToLoad(3);
                }
            }
        });
    }

    /** The ad was loaded. */
    public void onAdLoaded() {
    }

    /** The ad failed to load; 3 means no fill. */
    public void onAdFailedToLoad(int errorCode) {
    }

    /** The ad was closed. */
    public void onAdClosed() {
    }
}
