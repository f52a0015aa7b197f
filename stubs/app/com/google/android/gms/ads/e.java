// Stand-in for the ad SDK's ad size: only the size constant the app uses.
package com.google.android.gms.ads;

public class e {
    public static final e g = new e();

    private e() {
    }
}
