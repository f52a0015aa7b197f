/*
 * Robolectric tests of the picker LAct_Gallery and of the letterbox loader. Each test adds images
 * to the MediaStoreProvider test provider and opens the gallery from the home screen's slideshow
 * button. It then clicks through the folder grid and the image grid, idling the main looper
 * between steps, and polls for loading that needs real time. The checks cover folder order and
 * counts, back navigation, pick counting, the 2 to 50 pick limits, the frames built for arrange,
 * and how small photos are placed.
 */
package com.torsavio.videomaker;

import android.content.Intent;
import android.graphics.*;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torsavio.videomaker.Activity.*;
import com.torsavio.videomaker.Until.*;
import com.torsavio.videomaker.model.Option;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import host.MediaStoreProvider;

import static android.graphics.Color.*;
import static com.torsavio.videomaker.Until.Application.imageBitmaps;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private LAct_Gallery gallery;
    private View root;

    @Before
    public void setUp() {
        StoragePaths.rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Registers the provider under the MediaStore authority "media" so the app's queries reach
        // it; these clears reset static state that would otherwise carry over from earlier tests.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        MediaStoreProvider.clear();
        imageBitmaps.clear();
    }

    /** c1 on the first half of the longer side, c2 on the second. */
    static Bitmap split(int w, int h, int c1, int c2) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(c1);
        Canvas c = new Canvas(b);
        // Keeps the second half of the longer side: x 20 to 40 for 40x40, y 200 to 400 for
        // 200x400.
        c.clipRect(w >= h ? w / 2 : 0, w >= h ? 0 : h / 2, w, h);
        c.drawColor(c2);
        return b;
    }

    static String file(String name, Bitmap b) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    static void add(String name, long taken) throws Exception {
        // The folder is the first path segment, "Camera" for "Camera/a.png"; taken orders folders
        // and images, newest first.
        MediaStoreProvider.addImage(file(name, split(40, 40, GREEN, BLUE)), name.split("/")[0], taken);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private GridView grid(int id) throws Exception {
        GridView g = gallery.findViewById(id);
        // Polls up to 200 times, 50 ms of looper time plus a 20 ms real sleep each, until the grid
        // has an adapter and laid-out children.
        for (int i = 0; i < 200 && (g.getAdapter() == null || g.getChildCount() == 0); i++) {
            idle();
            Thread.sleep(20);
        }
        return g;
    }

    private GridView open(int folder) throws Exception {
        Robolectric.buildActivity(LAct_Home.class).setup().get().findViewById(R.id.txt_home_slideshow).performClick();
        Intent intent = next();
        assertFalse(((Option) intent.getSerializableExtra("mIntentData")).isEnabled());
        gallery = Robolectric.buildActivity(LAct_Gallery.class, intent).setup().get();
        root = gallery.getWindow().getDecorView();
        grid(R.id.grid_imgfolder).getChildAt(folder).performClick();
        return grid(R.id.grid_subimage);
    }

    private void tap(GridView sub, int... images) {
        for (int i : images) {
            sub.getChildAt(i).performClick();
            idle();
        }
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void foldersNewestFirstWithCountsAndBackReturnsToListThenHome() throws Exception {
        add("Camera/a.png", 100);
        add("Trips/b.png", 300);
        add("Camera/c.png", 200);
        GridView sub = open(1);
        GridView folders = gallery.findViewById(R.id.grid_imgfolder);
        // Trips (taken 300) is listed before Camera (newest 200), and Camera lists c.png (200)
        // before a.png (100).
        assertEquals("Trips", text(folders.getChildAt(0), R.id.txt_foldername));
        assertEquals("1", text(folders.getChildAt(0), R.id.txt_folder_imgCount));
        assertEquals("2", text(folders.getChildAt(1), R.id.txt_folder_imgCount));
        assertEquals("Camera", text(root, R.id.tv_title));
        assertEquals(View.GONE, folders.getVisibility());
        assertEquals(2, sub.getAdapter().getCount());
        assertTrue(LAct_Gallery.folders.get(1).getImages().get(0).getImagePath().endsWith("c.png"));

        // The first back returns from the image grid to the folders without starting anything; the
        // second starts home.
        gallery.onBackPressed();
        assertEquals(View.VISIBLE, folders.getVisibility());
        assertEquals(View.GONE, sub.getVisibility());
        assertNull(next());
        gallery.onBackPressed();
        assertEquals(LAct_Home.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void picksCountEachTapGifIsRefusedAndRemovingLowersTheCount() throws Exception {
        add("Camera/a.png", 300);
        add("Camera/b.png", 200);
        add("Camera/c.gif", 100);
        add("Camera/d.GIF", 50);
        GridView sub = open(0);
        // Both GIF taps are refused with a toast whatever the case of the extension, and neither
        // is counted.
        tap(sub, 2, 3);
        assertEquals("Please Select only Images", ShadowToast.getTextOfLatestToast());
        tap(sub, 0);
        assertEquals("1", text(root, R.id.tv_select_count));
        assertEquals(View.VISIBLE, sub.getChildAt(0).findViewById(R.id.rel_chek).getVisibility());
        assertEquals(View.GONE, sub.getChildAt(1).findViewById(R.id.rel_chek).getVisibility());
        // Tapping an already picked image picks it again, so a.png's refCount becomes 2 and the
        // total becomes 3.
        tap(sub, 0, 1);
        assertEquals("3", text(root, R.id.tv_select_count));
        assertEquals(2, LAct_Gallery.folders.get(0).getImages().get(0).getRefCount());

        RecyclerView picked = gallery.findViewById(R.id.selectimg_recyclerView);
        for (int left = 2; left >= 1; left--) {
            picked.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageview).performClick();
            idle();
            assertEquals("" + left, text(root, R.id.tv_select_count));
            assertEquals(left - 1, LAct_Gallery.folders.get(0).getImages().get(0).getRefCount());
        }
        // The check mark hides only once refCount falls to 0, while b.png keeps its single pick.
        assertEquals(View.GONE, sub.getChildAt(0).findViewById(R.id.rel_chek).getVisibility());
        assertEquals(1, LAct_Gallery.folders.get(0).getImages().get(1).getRefCount());
    }

    @Test
    public void nextNeedsTwoToFiftyPicks() throws Exception {
        add("Camera/a.png", 100);
        GridView sub = open(0);
        next();
        tap(sub, 0);
        gallery.findViewById(R.id.lin_next).performClick();
        assertEquals("Please Add atleast 2 Images", ShadowToast.getTextOfLatestToast());
        // Fifty more taps make 51 picks, one over the limit, so next shows a toast and opens
        // nothing.
        for (int i = 0; i < 50; i++) {
            tap(sub, 0);
        }
        gallery.findViewById(R.id.lin_next).performClick();
        idle();
        assertEquals("Max 50 Images", ShadowToast.getTextOfLatestToast());
        assertNull(next());
    }

    @Test
    public void nextMakesFramesInPickOrderThenOpensArrange() throws Exception {
        Bitmap exact = split(800, 800, RED, BLUE);
        MediaStoreProvider.addImage(file("C/p.png", split(200, 400, GREEN, BLUE)), "C", 300);
        MediaStoreProvider.addImage(file("C/big.png", split(1600, 1200, GREEN, BLUE)), "C", 200);
        MediaStoreProvider.addImage(file("C/sq.png", exact), "C", 100);
        GridView sub = open(0);
        // Grid order is p, big, sq by taken, so taps 2, 0, 1 pick sq, p, big and fill imageBitmaps
        // in that order.
        tap(sub, 2, 0, 1);
        next();
        gallery.findViewById(R.id.lin_next).performClick();
        Intent intent = null;
        for (int i = 0; i < 400 && intent == null; i++) {
            idle();
            Thread.sleep(20);
            intent = next();
        }
        assertEquals(LAct_ImageDrag.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, imageBitmaps.size());
        for (int i = 0; i < 3; i++) {
            Bitmap frame = imageBitmaps.get(i);
            assertEquals(800, frame.getHeight());
            assertTrue(frame.sameAs(PhotoEditingTest.temp(i)));
        }
        assertTrue(exact.sameAs(imageBitmaps.get(0)));
        // sq is 800x800 and kept as is; p (200x400) becomes 400x800 centred, so (400,700) is in
        // its blue lower half; big (1600x1200) becomes 800x600 centred, green left of x 400 and
        // blue right.
        assertEquals(BLUE, imageBitmaps.get(1).getPixel(400, 700));
        assertEquals(BLUE, imageBitmaps.get(2).getPixel(600, 400));
        assertEquals(GREEN, imageBitmaps.get(2).getPixel(200, 400));
    }

    /** A split image whose first eighth of the longer side is red, a part the cover crop cuts off. */
    private static Bitmap marked(int w, int h) {
        Bitmap b = split(w, h, GREEN, BLUE);
        Canvas c = new Canvas(b);
        // Keeps the first eighth of the longer side: y 0 to 50 for 200x400, x 0 to 50 for 400x200.
        c.clipRect(0, 0, w >= h ? w / 8 : w, w >= h ? h : h / 8);
        c.drawColor(RED);
        return b;
    }

    @Test
    public void letterboxScalesSmallPhotosToFillTheLongSideCentredOverBlurredCoverCrop() throws Exception {
        Bitmap p = AdUtils.loadScaledBitmap(file("x/p.png", marked(200, 400)), false);
        Bitmap l = AdUtils.loadScaledBitmap(file("x/l.png", marked(400, 200)), false);
        // The 200x400 photo becomes 400x800 at x 200 to 600, so its red top eighth covers y 0 to
        // 100, and these three points fall inside it; the landscape case checks the same points
        // with x and y swapped.
        for (int[] xy : new int[][]{{210, 50}, {590, 50}, {400, 90}}) {
            assertEquals(RED, p.getPixel(xy[0], xy[1]));
            assertEquals(RED, l.getPixel(xy[1], xy[0]));
        }
        // Just outside the photo the background shows no red, because the cover crop cut the red
        // eighth away.
        for (int[] xy : new int[][]{{190, 50}, {610, 50}}) {
            assertNotEquals(RED, p.getPixel(xy[0], xy[1]));
            assertNotEquals(RED, l.getPixel(xy[1], xy[0]));
        }
        assertEquals(BLUE, p.getPixel(400, 790));
        assertEquals(BLUE, l.getPixel(790, 400));
        // The background's green-blue border falls at y 400, and near it both channels exceed 40,
        // as blurring across the border gives.
        int edge = p.getPixel(100, 400);
        assertTrue(green(edge) > 40 && blue(edge) > 40);
    }
}
