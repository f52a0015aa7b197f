package com.torsavio.videomaker.Until;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

/**
 * Decodes an image file given as a plain path or a "file://" uri string, scaled up or down with
 * its aspect kept to fit AdUtils.displayWidth x displayHeight, so that it fills the frame the
 * letterbox draws it on at its own size on its long side.
 */
public class BitmapHelper {

    /**
     * Returns null when the file is missing or cannot be decoded.
     */
    public static Bitmap loadBitmap(String path) {
        if (path.startsWith("file://")) {
            path = Uri.parse(path).getPath();
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        // The smaller ratio fits both sides. For example, with an 800 x 800 display, a 200 x 400
        // image gets min(4, 2) = 2 and becomes 400 x 800.
        float scale = Math.min((float) AdUtils.displayWidth / bitmap.getWidth(),
                (float) AdUtils.displayHeight / bitmap.getHeight());
        // An exact fit hands back the decoded bitmap itself, without making a copy.
        if (scale == 1f) {
            return bitmap;
        }
        // The floor of 1 stops a very thin image from rounding to a zero size, which
        // createScaledBitmap rejects.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
