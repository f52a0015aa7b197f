/*
 * Robolectric tests of video export from the single-image editor; the ffmpeg command-line tool
 * reads pixels back and makes a test tone. A successful export starts LAct_SaveNShare with the
 * video path in its Option, under MyCreation, named Video_ plus fifteen digits or underscores, and
 * the temp folder is removed. A failed export closes its progress dialog and stays on the editor.
 */
package com.torsavio.videomaker;

import android.app.Dialog;
import android.content.*;
import android.graphics.*;
import android.widget.*;
import com.torsavio.videomaker.Activity.*;
import com.torsavio.videomaker.model.Option;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;
import java.io.*;
import host.StartApp;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ExportTest extends SingleImageBase {

    /**
     * Decodes a 2x2 block at (x, y) from the first frame as raw RGB24 and returns the top-left
     * pixel's channels divided by 32, buckets 0 to 7, which absorbs compression error.
     */
    private static int[] rgb(String video, int x, int y) throws Exception {
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-i", video, "-vf", "crop=2:2:" + x + ":" + y,
                "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", "-").start();
        byte[] b = p.getInputStream().readAllBytes();
        return new int[]{(b[0] & 255) / 32, (b[1] & 255) / 32, (b[2] & 255) / 32};
    }

    private String export(LAct_EditSingleImage a) throws Exception {
        a.findViewById(R.id.crd_export).performClick();
        Intent share = StartApp.pumpUntilStarted(60000);
        assertEquals(LAct_SaveNShare.class.getName(), share.getComponent().getClassName());
        Option option = (Option) share.getSerializableExtra("mIntentData");
        assertTrue(option.isEnabled());
        assertTrue(option.getName().matches(root + "/VideoMaker/MyCreation/Video_[0-9_]{15}.mp4"));
        assertFalse(new File(root, "VideoMaker/temp").exists());
        return option.getName();
    }

    @Test
    public void exportsFramedPhotoWithBundledMusicAndOpensShare() throws Exception {
        theme("love", Color.TRANSPARENT, Color.TRANSPARENT);
        LAct_EditSingleImage a = editor(Color.BLUE).get();
        a.findViewById(R.id.lin_img_Framerecycle_click).performClick();
        idle(50);
        tap(a.findViewById(R.id.recycle_Frame), 1);
        String video = export(a);
        // Durations are in microseconds; with no music picked the video runs 3 seconds, with the
        // chosen frame at the left edge and the blue photo at the centre.
        assertEquals(3.0, Jni.VideoUitls.getDuration(video) / 1e6, 0.1);
        assertArrayEquals(new int[]{7, 3, 2}, rgb(video, 10, 400));
        assertArrayEquals(new int[]{0, 0, 7}, rgb(video, 400, 400));
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtvlu)).getText().toString().matches("[1-9]\\d* %"));
    }

    @Test
    public void exportUsesChosenMusicLength() throws Exception {
        theme("love", Color.TRANSPARENT);
        LAct_EditSingleImage a = editor(Color.BLUE).get();
        File music = new File(root, "VideoMaker/temp/Video_music.mp3");
        // Puts a 2 second tone where picked music is kept, so the export is 2 seconds long.
        new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=duration=2", music.getPath()).start().waitFor();
        assertEquals(2.0, Jni.VideoUitls.getDuration(export(a)) / 1e6, 0.1);
    }

    @Test
    public void failedExportClosesDialogAndStays() throws Exception {
        LAct_EditSingleImage a = editor(Color.BLUE).get();
        a.findViewById(R.id.crd_export).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // No theme is installed, so the export fails; waits up to 300 rounds of looper idling plus
        // a 50 ms sleep for the dialog to close.
        for (int i = 0; i < 300 && dialog.isShowing(); i++, Thread.sleep(50)) {
            idle(50);
        }
        assertFalse(dialog.isShowing());
        assertNull(next());
        assertFalse(a.isFinishing());
    }
}
