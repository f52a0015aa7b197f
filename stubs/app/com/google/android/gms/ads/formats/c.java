// Stand-in for the ad SDK's native ad options and their builder: carries nothing.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.n;

public class c {

    private c() {
    }

    public static class a_2 {
        /** Video options; ignored. */
        public a_2 a(n videoOptions) {
            return this;
        }

        public c a() {
            return new c();
        }
    }
}
