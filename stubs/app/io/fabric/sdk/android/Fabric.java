// Stand-in for the crash reporting SDK's starter: does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    /** Starts the given kits; the stand-in starts nothing. */
    public static void with(Context context, Object... kits) {
    }
}
