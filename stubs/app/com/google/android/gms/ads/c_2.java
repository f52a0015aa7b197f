// Stand-in for the ad SDK's native ad loader: a native ad never arrives; each load reports no fill.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.c;
import com.google.android.gms.ads.formats.j;

public class c_2 {
    private final b_2 listener;

    private c_2(b_2 listener) {
        this.listener = listener;
    }

    /** Load: the native ad callback is never called; the listener gets no fill on the main thread. */
    public void a(d_2 request) {
        b_2.postNoFill(() -> listener);
    }

    public static class a_2 {
        private b_2 listener;

        public a_2(Context context, String unitId) {
        }

        /** Sets the callback for a loaded native ad; never called. */
        public a_2 a(j.b_2 onLoaded) {
            return this;
        }

        public a_2 a(c options) {
            return this;
        }

        public a_2 a(b_2 listener) {
            this.listener = listener;
            return this;
        }

        public c_2 a() {
            return new c_2(listener);
        }
    }
}
