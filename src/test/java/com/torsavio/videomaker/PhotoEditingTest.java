/*
 * Exercises the photo tools on the shared imageBitmaps list: drag reordering in LAct_ImageDrag,
 * and the seek bars, filters, stickers, text and crop in LAct_PhotoEditing. setUp fills the list
 * with three solid 800x800 frames (red, green, blue) and resets the static edit flag, because both
 * outlive a single activity. An editor learns which frame to open from the Option level in its
 * intent. The saved result is checked in three places: the list, the temp_i.jpg file under
 * rootPath, and the bitmap an ImageView shows.
 */
package com.torsavio.videomaker;

import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavio.videomaker.Activity.*;
import com.torsavio.videomaker.ImageCrop.*;
import com.torsavio.videomaker.StickerView.Sticker;
import com.torsavio.videomaker.Until.*;
import com.torsavio.videomaker.model.Option;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import host.MediaStoreProvider;
import host.ShadowGPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import static android.graphics.Color.*;
import static com.torsavio.videomaker.Until.Application.imageBitmaps;
import static com.torsavio.videomaker.GalleryTest.idle;
import static com.torsavio.videomaker.GalleryTest.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditingTest {

    @Before
    public void setUp() {
        StoragePaths.rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Registers the test media provider under the "media" authority and empties it, so the
        // crop test's MediaStore count starts at zero.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        MediaStoreProvider.clear();
        imageBitmaps.clear();
        for (int c : new int[]{RED, GREEN, BLUE}) {
            Bitmap b = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888);
            b.eraseColor(c);
            imageBitmaps.add(b);
        }
        // isImageEdited is static, so a true value left by the sticker test would leak into later
        // tests without this reset.
        LAct_ImageDrag.isImageEdited = false;
    }

    /**
     * Reads the frame file written for index i. BitmapFactory.decodeFile returns null when the
     * file is missing or unreadable.
     */
    static Bitmap temp(int i) {
        Application app = Application.getInstance();
        return BitmapFactory.decodeFile(StoragePaths.rootPath + "/" + app.getString(R.string.mainFolder)
                + "/" + app.getString(R.string.temp_folder) + "/temp_" + i + ".jpg");
    }

    /**
     * Assumes the view is an ImageView showing a BitmapDrawable; any other drawable throws
     * ClassCastException.
     */
    static Bitmap shown(View v) {
        return ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
    }

    private static LAct_PhotoEditing editor(Intent intent) {
        LAct_PhotoEditing e = Robolectric.buildActivity(LAct_PhotoEditing.class, intent).setup().get();
        idle();
        return e;
    }

    private static LAct_PhotoEditing editor(int index) {
        Option option = new Option();
        // The level holds the frame index, so editor(1) opens imageBitmaps.get(1).
        option.setLevel(index);
        return editor(new Intent(Application.getInstance(), LAct_PhotoEditing.class).putExtra("mIntentData", option));
    }

    private static void near(int r, int g, int b, int pixel) {
        // Each channel may differ by up to 8, so a read red of 250 still matches an expected 255
        // (|250-255| = 5).
        assertTrue(Math.abs(red(pixel) - r) <= 8 && Math.abs(green(pixel) - g) <= 8 && Math.abs(blue(pixel) - b) <= 8);
    }

    @Test
    public void arrangeShowsFramesDragReordersTapEditsAndShowsTheEdit() {
        ActivityController<LAct_ImageDrag> drag = Robolectric.buildActivity(LAct_ImageDrag.class).setup();
        idle();
        RecyclerView rv = drag.get().findViewById(R.id.recycler_drag);
        // ItemTouchHelper attaches itself as an item decoration, and index 0 is taken to be it.
        // Its callback is read by reflection so a move can be fired without a drag gesture.
        ItemTouchHelper.Callback callback = ReflectionHelpers.getField(rv.getItemDecorationAt(0), "mCallback");
        // Moving position 0 to position 2 turns red, green, blue into green, blue, red, which is
        // the order checked below.
        callback.onMove(rv, rv.findViewHolderForAdapterPosition(0), rv.findViewHolderForAdapterPosition(2));
        idle();
        int[] order = {GREEN, BLUE, RED};
        for (int i = 0; i < 3; i++) {
            assertEquals(order[i], imageBitmaps.get(i).getPixel(5, 5));
            assertEquals(order[i], temp(i).getPixel(5, 5));
            assertSame(imageBitmaps.get(i), shown(rv.findViewHolderForAdapterPosition(i).itemView));
        }

        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = next();
        assertEquals(1, ((Option) intent.getSerializableExtra("mIntentData")).getLevel());
        Bitmap before = imageBitmaps.get(1);
        // The drag screen is paused and stopped while the editor runs, and restarted afterwards,
        // as when moving between screens. The resume is what must refresh the tile at position 1.
        drag.pause().stop();
        editor(intent).findViewById(R.id.imgDone).performClick();
        drag.restart().resume();
        idle();
        assertNotSame(before, imageBitmaps.get(1));
        assertSame(imageBitmaps.get(1), shown(rv.findViewHolderForAdapterPosition(1).itemView));
    }

    @Test
    public void seekBarsApplyTheirMatrixToTheStoredFrame() {
        // The frame gets a mixed colour so that each seek bar change shows up in every channel.
        imageBitmaps.get(0).eraseColor(rgb(200, 100, 50));
        LAct_PhotoEditing e = editor(0);
        View image = e.findViewById(R.id.imgSelectedImg);
        SeekBar brightness = e.findViewById(R.id.seekBrightness);
        brightness.setProgress(192);
        near(255, 227, 177, shown(image).getPixel(10, 10));
        brightness.setProgress(64);
        // Each expected value is the combined result of all bars set so far, not of the last bar
        // alone.
        near(72, 0, 0, shown(image).getPixel(10, 10));
        SeekBar saturation = e.findViewById(R.id.seekSaturation);
        saturation.setProgress(0);
        near(118, 118, 118, shown(image).getPixel(10, 10));
        ((SeekBar) e.findViewById(R.id.seekContrast)).setProgress(128);
        near(255, 72, 0, shown(image).getPixel(10, 10));
        saturation.setProgress(256);
        near(255, 82, 0, shown(image).getPixel(10, 10));
        // The stored frame is still the original colour, so the bars change only the shown copy
        // until Done.
        assertEquals(rgb(200, 100, 50), imageBitmaps.get(0).getPixel(10, 10));
    }

    @Test
    public void filterStripHandsThePickedFilterToTheGpu() {
        LAct_PhotoEditing e = editor(0);
        e.findViewById(R.id.layoutFilter).performClick();
        RecyclerView strip = e.findViewById(R.id.recycle_filters);
        assertEquals(View.VISIBLE, strip.getVisibility());
        List<GPUImageFilter> filters = StoragePaths.getFilters();
        assertEquals(filters.size(), strip.getAdapter().getItemCount());
        for (int i = 0; i < filters.size(); i++) {
            // Binds each position by hand instead of waiting for layout, so every filter in the
            // strip gets clicked even if it is off screen.
            RecyclerView.ViewHolder holder = strip.getAdapter().createViewHolder(strip, 0);
            strip.getAdapter().bindViewHolder(holder, i);
            holder.itemView.performClick();
            // Compares only filter classes, because the editor may build its own instances.
            assertSame(filters.get(i).getClass(), ShadowGPUImage.lastFilter.getClass());
        }
        Bitmap result = shown(e.findViewById(R.id.imgSelectedImg));
        assertNotSame(imageBitmaps.get(0), result);
        assertEquals(RED, result.getPixel(10, 10));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void tappedStickerIsAddedAndDoneSavesTheSquareCaptureWithIt() throws Exception {
        LAct_PhotoEditing e = editor(1);
        e.findViewById(R.id.layoutSticker).performClick();
        idle();
        RecyclerView strip = e.findViewById(R.id.recycle_strickers);
        View second = strip.getChildAt(1);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and an up 10 px inside the second child count as a tap on it.
            strip.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, second.getLeft() + 10, second.getTop() + 10, 0));
        }
        List<Sticker> stickers = LAct_PhotoEditing.stickerView.getStickers();
        assertEquals(1, stickers.size());
        // The sticker must be the second entry of the strickers11 asset listing, which is the same
        // order the strip used.
        Bitmap asset = AdUtils.loadAssetBitmap(e, "strickers11/" + e.getAssets().list("strickers11")[1]);
        assertTrue(asset.sameAs(((BitmapDrawable) stickers.get(0).getDrawable()).getBitmap()));

        e.findViewById(R.id.imgDone).performClick();
        Bitmap saved = imageBitmaps.get(1);
        assertEquals(800, saved.getWidth());
        // The saved frame is still 800 wide. Its centre changed because of the sticker, while rows
        // 5 and 794 stay green, so the capture keeps the frame's full square.
        assertNotEquals(GREEN, saved.getPixel(400, 400));
        assertEquals(GREEN, saved.getPixel(400, 5));
        assertEquals(GREEN, saved.getPixel(400, 794));
        assertTrue(saved.sameAs(temp(1)));
        assertEquals(1, LAct_ImageDrag.editedImageIndex);
        assertTrue(LAct_ImageDrag.isImageEdited);
        assertTrue(e.isFinishing());
    }

    @Test
    public void textComesBackAsSticker() {
        LAct_PhotoEditing e = editor(0);
        e.findViewById(R.id.layoutText).performClick();
        Intent intent = next();
        // The Option level the editor sends to the text screen is 3.
        assertEquals(3, ((Option) intent.getSerializableExtra("mIntentData")).getLevel());
        LAct_Text_Edit text = Robolectric.buildActivity(LAct_Text_Edit.class, intent).setup().get();
        ((EditText) text.findViewById(R.id.edt_filter_text)).setText("Hello");
        text.findViewById(R.id.crd_txt_done).performClick();
        assertEquals(1, LAct_PhotoEditing.stickerView.getStickers().size());
    }

    private static CropImageActivity crop(LAct_PhotoEditing e, ShadowActivity.IntentForResult request) {
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, request.intent).setup().get();
        ((CropImageView) crop.findViewById(R.id.cropImageView)).setCropRect(new Rect(0, 0, 400, 800));
        crop.findViewById(R.id.btnCropDone).performClick();
        shadowOf(e).receiveResult(request.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        return crop;
    }

    @Test
    public void cropResultReplacesTheFrameAndAnErrorOnlyToasts() {
        imageBitmaps.set(0, GalleryTest.split(800, 800, RED, BLUE));
        LAct_PhotoEditing e = editor(0);
        e.findViewById(R.id.layoutCrop).performClick();
        ShadowActivity.IntentForResult request = shadowOf(e).getNextStartedActivityForResult();
        crop(e, request);
        Bitmap frame = imageBitmaps.get(0);
        near(255, 0, 0, frame.getPixel(700, 400));
        assertSame(frame, shown(e.findViewById(R.id.imgSelectedImg)));
        assertTrue(frame.sameAs(temp(0)));
        // An empty media provider after the crop means the result was not written to MediaStore.
        assertEquals(0, e.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());

        // Points the crop at a media id the provider does not hold, so the crop screen ends with
        // result code 204 and the frame stays the same object.
        request.intent.putExtra("crop_source", Uri.parse("content://media/external/images/media/999"));
        assertEquals(204, shadowOf(crop(e, request)).getResultCode());
        assertSame(frame, imageBitmaps.get(0));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("999"));
    }
}
