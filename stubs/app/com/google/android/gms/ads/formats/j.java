// Stand-in for the ad SDK's native ad: the type only; the stand-in loader never delivers one.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class j {

    /** Headline. */
    public abstract String a();

    /** Body text. */
    public abstract String c();

    /** Call-to-action text. */
    public abstract String e();

    /** Icon. */
    public abstract a_2 d();

    /** Price. */
    public abstract String i();

    /** Store. */
    public abstract String h();

    /** Star rating. */
    public abstract Double g();

    /** Advertiser. */
    public abstract String f();

    /** Records that the ad was shown. */
    public abstract void j();

    /** Releases the ad. */
    public abstract void k();

    /** An image of the ad. */
    public abstract static class a_2 {
        public abstract Drawable a();
    }

    /** Called when a native ad has loaded. */
    public interface b_2 {
        void a(j ad);
    }
}
