/*
 * Robolectric tests for the video gallery and the video editor. setUp registers MediaStoreProvider
 * and adds five entries in the Camera and Movies folders; two are GIFs with extensions in
 * different cases, and a number from 50 to 300 sets the order within a folder. The gallery scans
 * in the background, so openGallery polls for up to ten seconds, idling the looper, until the
 * folder grid has rows. Tests tap folders and entries and check titles, counts, visibility, toasts
 * and the started editor intent. A last test checks that the editor plays the video under its
 * sticker layer and takes text from LAct_Text_Edit.
 */
package com.torsavio.videomaker;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.torsavio.videomaker.Activity.LAct_Home;
import com.torsavio.videomaker.Activity.LAct_Text_Edit;
import com.torsavio.videomaker.Activity.LAct_VideoEdit;
import com.torsavio.videomaker.Activity.LAct_VideoGallary;
import com.torsavio.videomaker.Until.StoragePaths;
import com.torsavio.videomaker.model.Option;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import host.MediaStoreProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    private String dir;

    @Before
    public void setUp() {
        StoragePaths.rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        dir = StoragePaths.rootPath;
        MediaStoreProvider.clear();
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Within a folder the higher number comes first: Camera lists new.mp4 (300), anim.gif
        // (200), old.mp4 (100), and Movies lists m.mp4 (250), CLIP.GIF (50).
        MediaStoreProvider.addVideo(dir + "/Camera/old.mp4", "Camera", 100);
        MediaStoreProvider.addVideo(dir + "/Movies/m.mp4", "Movies", 250);
        MediaStoreProvider.addVideo(dir + "/Camera/anim.gif", "Camera", 200);
        MediaStoreProvider.addVideo(dir + "/Camera/new.mp4", "Camera", 300);
        MediaStoreProvider.addVideo(dir + "/Movies/CLIP.GIF", "Movies", 50);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LAct_VideoGallary openGallery() throws InterruptedException {
        LAct_Home home = Robolectric.buildActivity(LAct_Home.class).setup().get();
        home.findViewById(R.id.txt_home_video).performClick();
        idle();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LAct_VideoGallary.class.getName(), next.getComponent().getClassName());
        LAct_VideoGallary gallery = Robolectric.buildActivity(LAct_VideoGallary.class, next).setup().get();
        GridView folders = gallery.findViewById(R.id.grid_imgfolder);
        // The loop ends when folder rows appear or ten seconds pass; sleeping lets the background
        // scan move on, and idling runs whatever it posts to the main thread.
        for (long end = System.currentTimeMillis() + 10000; folders.getChildCount() == 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            idle();
        }
        return gallery;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View tap(LAct_VideoGallary gallery, int gridId, int position) {
        // getChildAt indexes laid-out rows, so position must be one already on screen.
        View row = ((GridView) gallery.findViewById(gridId)).getChildAt(position);
        row.performClick();
        idle();
        return row;
    }

    @Test
    public void leavingDuringTheScanClosesTheLoadingDialog() throws Exception {
        ActivityController<LAct_VideoGallary> c;
        // The scan's query waits on the provider's lock, so the dialog is still up here.
        synchronized (MediaStoreProvider.class) {
            c = Robolectric.buildActivity(LAct_VideoGallary.class).setup();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            // Tearing the screen down while the scan is still blocked must dismiss the loading
            // dialog.
            c.pause().stop().destroy();
            assertFalse(loading.isShowing());
        }
        TextView title = c.get().findViewById(R.id.tv_title);
        // After the lock is released, the scan can still finish and set the title to the first
        // folder, Camera; this loop only waits up to ten seconds for that and asserts nothing.
        for (long end = System.currentTimeMillis() + 10000; !"Camera".contentEquals(title.getText()) && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            idle();
        }
    }

    @Test
    public void galleryGroupsVideosByFolder() throws Exception {
        LAct_VideoGallary gallery = openGallery();
        GridView folders = gallery.findViewById(R.id.grid_imgfolder);
        // Folders appear as Camera then Movies, and their counts of 3 and 2 include the GIFs.
        assertEquals(2, folders.getChildCount());
        assertEquals("Camera", text(folders.getChildAt(0), R.id.txt_foldername));
        assertEquals("3", text(folders.getChildAt(0), R.id.txt_folder_imgCount));
        assertEquals("Movies", text(folders.getChildAt(1), R.id.txt_foldername));
        assertEquals("2", text(folders.getChildAt(1), R.id.txt_folder_imgCount));
    }

    @Test
    public void folderTapShowsItsVideosAndEachPickOpensTheEditorWithTheVideoTapped() throws Exception {
        LAct_VideoGallary gallery = openGallery();
        // Position 1 is Movies; tapping it hides the folder grid, shows its entries and puts the
        // folder name in the title.
        tap(gallery, R.id.grid_imgfolder, 1);
        GridView videos = gallery.findViewById(R.id.grid_subimage);
        assertEquals(View.GONE, gallery.findViewById(R.id.grid_imgfolder).getVisibility());
        assertEquals(View.VISIBLE, videos.getVisibility());
        assertEquals("Movies", ((TextView) gallery.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(2, videos.getAdapter().getCount());
        tap(gallery, R.id.grid_subimage, 0);
        Intent edit = shadowOf(gallery).getNextStartedActivity();
        assertEquals(LAct_VideoEdit.class.getName(), edit.getComponent().getClassName());
        // m.mp4 sits at position 0 in Movies because 250 is higher than 50.
        assertEquals(dir + "/Movies/m.mp4", edit.getStringExtra("videoPath"));

        // Back returns to the folder grid; position 2 in Camera is old.mp4, which has the lowest
        // number of the three.
        gallery.onBackPressed();
        tap(gallery, R.id.grid_imgfolder, 0);
        tap(gallery, R.id.grid_subimage, 2);
        assertEquals(dir + "/Camera/old.mp4", shadowOf(gallery).getNextStartedActivity().getStringExtra("videoPath"));
    }

    @Test
    public void gifInEitherCaseOnlyToasts() throws Exception {
        LAct_VideoGallary gallery = openGallery();
        tap(gallery, R.id.grid_imgfolder, 0);
        // Position 1 is anim.gif in Camera and CLIP.GIF in Movies; both only show a toast, so two
        // toasts are counted and nothing is started.
        tap(gallery, R.id.grid_subimage, 1);
        assertEquals("Please Select only Images", ShadowToast.getTextOfLatestToast());
        gallery.onBackPressed();
        tap(gallery, R.id.grid_imgfolder, 1);
        tap(gallery, R.id.grid_subimage, 1);
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void backLeavesTheFolderThenGoesHome() throws Exception {
        LAct_VideoGallary gallery = openGallery();
        tap(gallery, R.id.grid_imgfolder, 1);
        // The first back press leaves the folder and restores the Gallery title without finishing;
        // the second opens LAct_Home and finishes.
        gallery.findViewById(R.id.iv_back).performClick();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.grid_imgfolder).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.grid_subimage).getVisibility());
        assertEquals("Gallery", ((TextView) gallery.findViewById(R.id.tv_title)).getText().toString());
        assertFalse(gallery.isFinishing());
        gallery.findViewById(R.id.iv_back).performClick();
        assertEquals(LAct_Home.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void editorShowsTheVideoUnderStickersAndTakesText() {
        String path = dir + "/Movies/m.mp4";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LAct_VideoEdit.class).putExtra("videoPath", path);
        LAct_VideoEdit editor = Robolectric.buildActivity(LAct_VideoEdit.class, intent).setup().get();
        VideoView video = editor.findViewById(R.id.video_view);
        // The videoPath extra goes straight to the VideoView, which is already playing after
        // setup.
        assertEquals(path, shadowOf(video).getVideoPath());
        assertTrue(video.isPlaying());
        assertSame(video.getParent(), LAct_VideoEdit.stickerView.getParent());
        ViewGroup frame = (ViewGroup) video.getParent();
        // The sticker view shares the video's parent and comes later in child order, so it is
        // drawn over the video.
        assertTrue(frame.indexOfChild(LAct_VideoEdit.stickerView) > frame.indexOfChild(video));

        editor.findViewById(R.id.txt_add_text).performClick();
        idle();
        Intent next = shadowOf(editor).getNextStartedActivity();
        assertEquals(LAct_Text_Edit.class.getName(), next.getComponent().getClassName());
        // Add text opens the text editor at level 2, and its done button adds the sticker to
        // LAct_VideoEdit.stickerView instead of the image editor's.
        assertEquals(2, ((Option) next.getSerializableExtra("mIntentData")).getLevel());
        LAct_Text_Edit textEdit = Robolectric.buildActivity(LAct_Text_Edit.class, next).setup().get();
        ((EditText) textEdit.findViewById(R.id.edt_filter_text)).setText("Hello");
        idle();
        textEdit.findViewById(R.id.crd_txt_done).performClick();
        idle();
        assertTrue(textEdit.isFinishing());
        assertEquals(1, LAct_VideoEdit.stickerView.getStickers().size());
    }
}
