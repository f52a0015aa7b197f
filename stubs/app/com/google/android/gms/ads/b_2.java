// Stand-in for the ad SDK's ad listener: the base class the app's listeners extend; every callback is empty.
package com.google.android.gms.ads;

public class b_2 {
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
