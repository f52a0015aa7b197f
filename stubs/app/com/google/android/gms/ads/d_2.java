// Stand-in for the ad SDK's ad request and its builder: carries nothing, since no ad is ever served.
package com.google.android.gms.ads;

public class d_2 {

    private d_2() {
    }

    public static class a_2 {
        /** Marks a test device; ignored. */
        public a_2 b(String testDevice) {
            return this;
        }

        public d_2 a() {
            return new d_2();
        }
    }
}
