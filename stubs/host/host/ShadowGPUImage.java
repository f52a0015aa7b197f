// Stands in for the GPU (OpenGL ES 2.0), which the Robolectric host lacks: a shadow of
// jp.co.cyberagent.android.gpuimage.GPUImage that hands the image back unfiltered.
// Needs instrumentedPackages = jp.co.cyberagent.android.gpuimage.
package host;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GPUImage.class)
public class ShadowGPUImage {
    /** The filter last handed to any GPUImage, so tests can see what reached the GPU. */
    public static GPUImageFilter lastFilter;
    private Bitmap image;

    /** Skips the OpenGL ES 2.0 check and the renderer. */
    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected void setFilter(GPUImageFilter filter) {
        lastFilter = filter;
    }

    @Implementation
    protected void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    /** A mutable copy of the image given to setImage. */
    @Implementation
    protected Bitmap getBitmapWithFilterApplied() {
        return image.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** A mutable copy of the given bitmap. */
    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
