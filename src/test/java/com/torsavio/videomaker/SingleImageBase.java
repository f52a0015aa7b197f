/*
 * Shared Robolectric setup and helpers for the single-image editing tests. Before each test,
 * base() makes the emulated external storage the app's root path and registers MediaStoreProvider
 * under the "media" authority. It also makes every media source report a 3000 ms duration. The
 * helpers write solid-colour PNGs under that root, launch LAct_EditSingleImage on such a photo,
 * advance the main looper, send touch gestures, read a shown pixel, and check and build the next
 * started activity.
 */
package com.torsavio.videomaker;

import android.app.Activity;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.*;
import android.view.*;
import android.widget.*;
import com.torsavio.videomaker.Activity.*;
import com.torsavio.videomaker.Until.Application;
import com.torsavio.videomaker.Until.StoragePaths;
import org.junit.*;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import java.io.*;
import java.time.Duration;
import host.MediaStoreProvider;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

abstract class SingleImageBase {
    /**
     * Absolute path of the emulated external storage; it is also copied into
     * StoragePaths.rootPath, so files written by image() sit where the app looks.
     */
    String root;

    @Before
    public void base() {
        root = Environment.getExternalStorageDirectory().getAbsolutePath();
        StoragePaths.rootPath = root;
        Application.needsRefresh = false;
        // Robolectric's MediaInfo takes a duration and a preparation delay, so any player in the
        // app prepares at once and reports 3000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        MediaStoreProvider.clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    File image(String name, int color, int w, int h) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        return save(bmp, new File(root, name));
    }

    static File save(Bitmap bmp, File f) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    void theme(String name, int... colors) throws Exception {
        for (int i = 0; i < colors.length; i++) {
            // Each colour becomes one 200x200 PNG at
            // VideoMaker/themes/<name>/<name>/<name>_NNN.png with a zero-padded three-digit index;
            // for example, theme("x", red, blue) writes x_000.png and x_001.png.
            image(String.format("VideoMaker/themes/%s/%s/%s_%03d.png", name, name, name, i), colors[i], 200, 200);
        }
    }

    ActivityController<LAct_EditSingleImage> editor(int color) throws Exception {
        // The photo is 400x300 and is passed to the editor as a file Uri in the intent data.
        Intent intent = new Intent().setData(Uri.fromFile(image("photo.png", color, 400, 300)));
        return Robolectric.buildActivity(LAct_EditSingleImage.class, intent).setup();
    }

    static void idle(long ms) {
        // This moves the main looper clock forward by ms and runs every task that falls due in
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static int pixel(ImageView v) {
        // This samples pixel (5,5), so the view must show a BitmapDrawable at least 6x6 or the
        // cast or getPixel throws.
        return ((BitmapDrawable) v.getDrawable()).getBitmap().getPixel(5, 5);
    }

    static void touch(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        // All three events share down time t, with the move and the up stamped 20 and 40 ms later;
        // equal start and end points make this a tap, otherwise a short drag.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x1, y1, 0));
        idle(10);
    }

    static void tap(ViewGroup list, int position) {
        View c = list.getChildAt(position);
        // The tap lands on the centre of the child, and getChildAt counts laid-out children, so
        // position must be one already on screen.
        float x = c.getLeft() + c.getWidth() / 2f, y = c.getTop() + c.getHeight() / 2f;
        touch(list, x, y, x, y);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // This fails unless the intent names type, and checks that before the activity is built
        // and taken through setup.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
