package com.torsavio.videomaker.Until;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

/**
 * Decodes an image file given as a plain path or a "file://" uri string.
 */
public class BitmapHelper {

    /**
     * Returns null when the file is missing or cannot be decoded.
     */
    public static Bitmap loadBitmap(String path) {
        if (path.startsWith("file://")) {
            path = Uri.parse(path).getPath();
        }
        return BitmapFactory.decodeFile(path);
    }
}
