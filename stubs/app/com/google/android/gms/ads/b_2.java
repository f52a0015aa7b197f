// Stand-in for the ad SDK's ad listener: the base class the app's listeners extend; every callback is empty.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public class b_2 {
    /** Posts no fill (error code 3) on the main thread to the listener a loader holds by then. */
    static void postNoFill(final Supplier<b_2> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener.get() != null) {
                    listener.get().a(3);
                }
            }
        });
    }

    /** The ad was loaded. */
    public void a() {
    }

    /** The ad failed to load; 3 means no fill. */
    public void a(int errorCode) {
    }

    /** The ad was closed. */
    public void c() {
    }
}
