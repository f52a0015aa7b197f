// Stand-in for the ad SDK's video controller of a native ad: the type only.
package com.google.android.gms.ads;

public abstract class VideoController {
}
