/*
 * Robolectric tests of the crop step. SampleActivity starts CropImageActivity for a result with
 * ImageCropper.REQUEST_CODE, and the crop screen's result is then handed back to SampleActivity,
 * which must finish. The first test goes from home through the gallery into crop with a half-red,
 * half-black image and expects the editor to open on the cropped file. The others check that
 * cancel and a load error open nothing, and that the error's message appears as a toast.
 */
package com.torsavio.videomaker;

import android.content.*;
import android.graphics.*;
import android.widget.*;
import com.torsavio.videomaker.Activity.*;
import com.torsavio.videomaker.ImageCrop.*;
import com.torsavio.videomaker.Ucrop.SampleActivity;
import com.torsavio.videomaker.model.Option;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import java.io.*;
import host.MediaStoreProvider;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CropTest extends SingleImageBase {
    private SampleActivity sample;
    private Intent request;

    /**
     * Builds SampleActivity, checks that it asked for a crop with REQUEST_CODE and opens the crop
     * screen from the request it started; sample and request are kept for answer.
     */
    private CropImageActivity openCrop(Intent intent) {
        sample = Robolectric.buildActivity(SampleActivity.class, intent).setup().get();
        ShadowActivity.IntentForResult forResult = shadowOf(sample).getNextStartedActivityForResult();
        assertEquals(ImageCropper.REQUEST_CODE, forResult.requestCode);
        request = next();
        return open(CropImageActivity.class, request);
    }

    /**
     * Feeds the crop screen's result code and intent back to SampleActivity and expects it to
     * finish; what it started next is returned, and the tests read null as nothing.
     */
    private Intent answer(CropImageActivity crop) {
        shadowOf(sample).receiveResult(request, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertTrue(sample.isFinishing());
        return next();
    }

    @Test
    public void movedCropOpensEditorWithCroppedImage() throws Exception {
        Bitmap two = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        two.eraseColor(Color.RED);
        // Paint draws opaque black by default, so x 100 to 200 turns black and the left half stays
        // red.
        new Canvas(two).drawRect(100, 0, 200, 100, new Paint());
        File photo = save(two, new File(root, "DCIM/Pics/two.png"));
        MediaStoreProvider.addImage(photo.getPath(), "Pics", 1);

        Robolectric.buildActivity(LAct_Home.class).setup().get().findViewById(R.id.txt_home_edit_photo).performClick();
        Intent pick = next();
        assertTrue(((Option) pick.getSerializableExtra("mIntentData")).isEnabled());
        LAct_Gallery gallery = open(LAct_Gallery.class, pick);
        GridView folders = gallery.findViewById(R.id.grid_imgfolder);
        for (int i = 0; i < 100 && folders.getChildCount() == 0; i++, Thread.sleep(50)) {
            idle(50);
        }
        folders.getChildAt(0).performClick();
        idle(50);
        ((GridView) gallery.findViewById(R.id.grid_subimage)).getChildAt(0).performClick();

        CropImageActivity c = openCrop(next());
        CropImageView v = c.findViewById(R.id.cropImageView);
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
        // Maps image coordinates to view coordinates for a fit-centred image: s scales 200x100
        // into the view, and ox and oy are the centring margins.
        float s = Math.min(v.getWidth() / 200f, v.getHeight() / 100f);
        float ox = (v.getWidth() - 200 * s) / 2, oy = (v.getHeight() - 100 * s) / 2;
        touch(v, ox + 200 * s, oy + 100 * s, ox + 100 * s, oy + 100 * s);
        touch(v, ox + 50 * s, oy + 50 * s, ox + 150 * s, oy + 50 * s);
        c.findViewById(R.id.btnCropDone).performClick();
        Intent editor = answer(c);
        assertEquals(LAct_EditSingleImage.class.getName(), editor.getComponent().getClassName());
        assertEquals("file", editor.getData().getScheme());
        Bitmap cropped = BitmapFactory.decodeFile(editor.getData().getPath());
        // A crop 100 pixels wide with almost no red at (50,50) means the two drags left the window
        // over the black right half.
        assertEquals(100, cropped.getWidth());
        assertTrue(Color.red(cropped.getPixel(50, 50)) < 16);
    }

    @Test
    public void cancelReturnsWithoutEditor() throws Exception {
        File photo = image("p.png", Color.RED, 50, 50);
        CropImageActivity c = openCrop(new Intent().putExtra("imgUri", photo.getPath()));
        c.findViewById(R.id.btnCropCancel).performClick();
        assertNull(answer(c));
    }

    @Test
    public void errorShowsItsMessage() throws Exception {
        CropImageActivity c = openCrop(new Intent().putExtra("imgUri", root + "/missing.png"));
        assertEquals(ImageCropper.RESULT_ERROR_CODE, shadowOf(c).getResultCode());
        String message = ImageCropper.getActivityResult(shadowOf(c).getResultIntent()).getError().getMessage();
        assertNull(answer(c));
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }
}
