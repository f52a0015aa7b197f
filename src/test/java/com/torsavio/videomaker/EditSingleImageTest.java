/*
 * Robolectric tests of LAct_EditSingleImage: the theme slideshow, play and pause, frame overlays,
 * stickers and text, going back, installing more themes and picking music. Themes are written
 * under the storage root before the editor is built. Slides are sampled as one pixel of the
 * preview per idle(50) step, so each expected array lists colours in the order the slideshow shows
 * them.
 */
package com.torsavio.videomaker;

import android.content.*;
import android.graphics.*;
import android.media.MediaPlayer;
import android.view.*;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import com.torsavio.videomaker.Activity.*;
import com.torsavio.videomaker.Until.Application;
import com.torsavio.videomaker.model.Option;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import java.io.*;
import java.nio.file.Files;
import host.MediaStoreProvider;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditSingleImageTest extends SingleImageBase {

    /**
     * seen[i] is the pixel read before the i-th idle, so seen[0] is the slide already showing when
     * the method is called.
     */
    private static int[] frames(LAct_EditSingleImage a, int n) {
        int[] seen = new int[n];
        for (int i = 0; i < n; i++, idle(50)) {
            seen[i] = pixel(a.findViewById(R.id.img_preview));
        }
        return seen;
    }

    /**
     * Uses the child index, which matches the adapter position only while the style strip is
     * unscrolled.
     */
    private static void pickTheme(LAct_EditSingleImage a, int position) {
        ((RecyclerView) a.findViewById(R.id.recycle_style)).getChildAt(position).performClick();
    }

    @Test
    public void showsPhotoPlaysOuterThemeFirstThenTappedThemeOfMixedSizes() throws Exception {
        theme("love", Color.RED, Color.GREEN, Color.BLUE);
        image("VideoMaker/themes/love/love/love_001.png", Color.GREEN, 400, 400);
        theme("zeta", Color.YELLOW, Color.CYAN);
        LAct_EditSingleImage a = editor(Color.MAGENTA).get();
        assertEquals(Color.MAGENTA, pixel(a.findViewById(R.id.img_selected)));
        // With no tap made, zeta plays first; its two images repeat, so the third sample is yellow
        // again.
        assertArrayEquals(new int[]{Color.YELLOW, Color.CYAN, Color.YELLOW}, frames(a, 3));
        pickTheme(a, 1);
        // love_001 was overwritten by a 400x400 image yet still shows green between red and blue,
        // so slides of different sizes play in file order and wrap back to red.
        assertArrayEquals(new int[]{Color.RED, Color.GREEN, Color.BLUE, Color.RED}, frames(a, 4));
        // Counts open file descriptors under /proc/self/fd and requires that 20 more slides add
        // fewer than five, so showing slides does not pile up open files.
        int open = new File("/proc/self/fd").list().length;
        frames(a, 20);
        assertTrue(new File("/proc/self/fd").list().length < open + 5);
    }

    @Test
    public void playPauseTogglesSlideshowAndMusic() throws Exception {
        theme("love", Color.RED, Color.GREEN, Color.BLUE);
        LAct_EditSingleImage a = editor(Color.WHITE).get();
        View icon = a.findViewById(R.id.img_PlayPause);
        a.findViewById(R.id.rel_PlayPause).performClick();
        assertFalse(LAct_EditSingleImage.musicPlayer.isPlaying());
        assertEquals(View.VISIBLE, icon.getVisibility());
        int[] paused = frames(a, 2);
        // Paused, two samples one step apart match; after resuming they differ.
        assertEquals(paused[0], paused[1]);
        icon.performClick();
        assertTrue(LAct_EditSingleImage.musicPlayer.isPlaying());
        assertEquals(View.GONE, icon.getVisibility());
        int[] played = frames(a, 2);
        assertNotEquals(played[0], played[1]);
    }

    @Test
    public void frameTapOverlaysThatFrameAndFirstRemovesIt() throws Exception {
        theme("love", Color.RED);
        theme("zeta", Color.YELLOW);
        LAct_EditSingleImage a = editor(Color.WHITE).get();
        a.findViewById(R.id.lin_img_Framerecycle_click).performClick();
        idle(50);
        RecyclerView list = a.findViewById(R.id.recycle_Frame);
        ImageView frame = a.findViewById(R.id.mIvFrame);
        tap(list, 2);
        assertEquals(0xFF42A5F5, pixel(frame));
        tap(list, 1);
        assertEquals(0xFFFF7043, pixel(frame));
        // Item 0 is the no-frame entry; the overlay is checked after a theme change to show that
        // it stays cleared.
        tap(list, 0);
        pickTheme(a, 1);
        assertEquals(Color.RED, frames(a, 1)[0]);
        assertNull(frame.getDrawable());
    }

    @Test
    public void stickerTapAndTextAddStickers() throws Exception {
        LAct_EditSingleImage a = editor(Color.WHITE).get();
        a.findViewById(R.id.lin_img_editview_click).performClick();
        a.findViewById(R.id.lin_addStickers_clik).performClick();
        idle(50);
        tap(a.findViewById(R.id.recycle_strickers), 0);
        assertEquals(1, LAct_EditSingleImage.stickerView.getStickers().size());

        a.findViewById(R.id.lin_addText_clik).performClick();
        Intent text = next();
        assertEquals(0, ((Option) text.getSerializableExtra("mIntentData")).getLevel());
        LAct_Text_Edit t = open(LAct_Text_Edit.class, text);
        ((EditText) t.findViewById(R.id.edt_filter_text)).setText("Hello");
        t.findViewById(R.id.crd_txt_done).performClick();
        // The text confirmed in LAct_Text_Edit is counted as a second sticker next to the one
        // tapped in the strip.
        assertEquals(2, LAct_EditSingleImage.stickerView.getStickers().size());
    }

    @Test
    public void backOpensHome() throws Exception {
        LAct_EditSingleImage a = editor(Color.WHITE).get();
        a.findViewById(R.id.img_editor_Back).performClick();
        assertEquals(LAct_Home.class.getName(), next().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void moreThemesInstallsThemeAndEditorRestartsWithIt() throws Exception {
        ActivityController<LAct_EditSingleImage> c = editor(Color.WHITE);
        c.get().findViewById(R.id.ivMoreSinglEffect).performClick();
        GridView grid = open(LAct_EffectMore.class, next()).findViewById(R.id.grid_themes);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertTrue(Application.needsRefresh);
        File first = new File(root, "VideoMaker/themes/love/love/love_000.png");
        assertEquals(5, first.getParentFile().list().length);

        // Pausing and resuming lets the editor see needsRefresh, clear it and restart with the
        // installed love_000 as its first slide.
        c.pause().resume();
        assertFalse(Application.needsRefresh);
        assertEquals(BitmapFactory.decodeFile(first.getPath()).getPixel(5, 5), frames(c.get(), 1)[0]);
    }

    @Test
    public void pickedMusicIsCopiedAndUsedByNextThemeLoad() throws Exception {
        theme("love", Color.RED);
        File song = new File(root, "song.mp3");
        Files.write(song.toPath(), new byte[]{1, 2, 3});
        MediaStoreProvider.addAudio(song.getPath(), "Song");
        LAct_EditSingleImage a = editor(Color.WHITE).get();
        MediaPlayer first = LAct_EditSingleImage.musicPlayer;
        a.findViewById(R.id.lin_img_AddMusic_click).performClick();
        // Opening the music picker releases the editor's current player, which leaves it in state
        // END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        ListView list = open(LAct_MusicList.class, next()).findViewById(R.id.lv_music);
        list.performItemClick(list.getChildAt(0), 0, 0);
        File copy = new File(root, "VideoMaker/temp/Video_music.mp3");
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(copy.toPath()));

        pickTheme(a, 0);
        // The picked song is copied byte for byte to temp/Video_music.mp3, and the next theme load
        // plays that copy.
        assertEquals(DataSource.toDataSource(copy.getPath()), shadowOf(LAct_EditSingleImage.musicPlayer).getDataSource());
    }
}
