// Stand-in for the ad SDK's video options and their builder: carries nothing.
package com.google.android.gms.ads;

public class n {

    private n() {
    }

    public static class a_2 {
        /** Start muted; ignored. */
        public a_2 a(boolean startMuted) {
            return this;
        }

        public n a() {
            return new n();
        }
    }
}
