/*
 * Opens the save-and-share screen on a real one-second video made by ffmpeg and checks its preview
 * player, share intents and navigation. open passes the file path and a from-home flag in an
 * Option extra. Share buttons are checked against packages that install adds to the shadow package
 * manager. click advances the main looper after each tap, so the toasts and started screens it
 * produces can be read right away.
 */
package com.torsavio.videomaker;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.torsavio.videomaker.Activity.LAct_Home;
import com.torsavio.videomaker.Activity.LAct_MyCreation;
import com.torsavio.videomaker.Activity.LAct_SaveNShare;
import com.torsavio.videomaker.Until.StoragePaths;
import com.torsavio.videomaker.model.Option;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private File video;

    @Before
    public void setUp() throws Exception {
        StoragePaths.rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        video = new File(temp.getRoot(), "out.mp4");
        // Needs an ffmpeg executable on the PATH. The lavfi test source gives a valid 64x64 mp4
        // without a fixture file, and a non-zero exit fails every test here.
        Process p = new ProcessBuilder("ffmpeg", "-v", "quiet", "-y", "-f", "lavfi", "-i", "testsrc=duration=1:size=64x64",
                "-pix_fmt", "yuv420p", video.getAbsolutePath()).inheritIO().start();
        assertEquals(0, p.waitFor());
    }

    private ActivityController<LAct_SaveNShare> open(String path, boolean fromHome) {
        Option option = new Option();
        option.setName(path);
        // The enabled flag carries whether the screen was opened from home; it decides where back
        // and My Videos lead.
        option.setEnabled(fromHome);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LAct_SaveNShare.class)
                .putExtra("mIntentData", option);
        return Robolectric.buildActivity(LAct_SaveNShare.class, intent).setup();
    }

    private void click(LAct_SaveNShare activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Makes the package look installed, so the matching share button sends its intent instead
        // of showing a toast.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void previewLoopsAndIsRebuiltAfterPause() {
        ActivityController<LAct_SaveNShare> controller = open(video.getAbsolutePath(), false);
        PlayerView view = controller.get().findViewById(R.id.previe_exoplayer);
        Player first = view.getPlayer();
        assertNotNull(first);
        assertTrue(first.getPlayWhenReady());
        assertEquals(Player.REPEAT_MODE_ALL, first.getRepeatMode());
        assertNotEquals(Player.STATE_IDLE, first.getPlaybackState());
        // Pausing must release the player, which is seen as the first player falling back to
        // STATE_IDLE.
        controller.pause();
        assertEquals(Player.STATE_IDLE, first.getPlaybackState());
        controller.resume();
        // Resuming must build a new player rather than restart the released one.
        assertNotSame(first, view.getPlayer());
        assertNotNull(view.getPlayer());
        assertTrue(view.getPlayer().getPlayWhenReady());
    }

    @Test
    public void installedAppsGetTheVideo() {
        LAct_SaveNShare activity = open(video.getAbsolutePath(), false).get();
        int[] buttons = {R.id.img_shr_whatsapp, R.id.img_shr_fb, R.id.img_shr_insta};
        String[] packages = {StoragePaths.whatsappPackage, StoragePaths.facebookPackage, StoragePaths.instagramPackage};
        for (int i = 0; i < buttons.length; i++) {
            // Each package is installed just before its own button is tapped, so each intent can
            // be told apart by its package.
            install(packages[i]);
            click(activity, buttons[i]);
            Intent sent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals("video/*", sent.getType());
            assertEquals(packages[i], sent.getPackage());
            assertEquals(Uri.fromFile(video), sent.getParcelableExtra(Intent.EXTRA_STREAM));
            String text = sent.getStringExtra(Intent.EXTRA_TEXT);
            // share_msg is formatted with an empty argument to get its fixed prefix, and the text
            // must end with "=" plus this app's package name.
            assertTrue(text, text.startsWith(activity.getString(R.string.share_msg, "")) && text.endsWith("=" + activity.getPackageName()));
        }
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void missingAppOrFileOnlyToasts() {
        LAct_SaveNShare activity = open(video.getAbsolutePath(), false).get();
        int[] buttons = {R.id.img_shr_whatsapp, R.id.img_shr_fb, R.id.img_shr_insta};
        Set<String> toasts = new HashSet<>();
        for (int button : buttons) {
            click(activity, button);
            toasts.add(ShadowToast.getTextOfLatestToast());
        }
        // With nothing installed, all three buttons must give three different toast texts, one for
        // each app.
        assertEquals(3, toasts.size());
        for (String toast : toasts) {
            assertTrue(toast, toast.endsWith(" is not Installed."));
        }
        install(StoragePaths.whatsappPackage);
        // WhatsApp is now installed but the file does not exist, so the error must come from the
        // missing file, not the missing app.
        LAct_SaveNShare missing = open(new File(temp.getRoot(), "gone.mp4").getAbsolutePath(), false).get();
        click(missing, R.id.img_shr_whatsapp);
        assertEquals("Something went wrong...!!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(shadowOf(missing).getNextStartedActivity());
    }

    @Test
    public void moreSendsToAnyApp() {
        LAct_SaveNShare activity = open(video.getAbsolutePath(), false).get();
        click(activity, R.id.img_shr_more);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("video/*", sent.getType());
        // No target package, and the action is still SEND, so the intent is sent as is without a
        // chooser wrapper.
        assertNull(sent.getPackage());
        assertEquals(Uri.fromFile(video), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void myVideosOpensMyCreationAndFinishes() {
        LAct_SaveNShare activity = open(video.getAbsolutePath(), true).get();
        click(activity, R.id.lin_my_video);
        assertEquals(LAct_MyCreation.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backGoesHomeOnlyWhenOpenedFromHome() {
        LAct_SaveNShare fromHome = open(video.getAbsolutePath(), true).get();
        click(fromHome, R.id.img_shar_Back);
        assertEquals(LAct_Home.class.getName(), shadowOf(fromHome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fromHome.isFinishing());
        LAct_SaveNShare fromList = open(video.getAbsolutePath(), false).get();
        // This screen is left with the system back action instead of the back button, and from the
        // list it must return to My Creation.
        fromList.onBackPressed();
        assertEquals(LAct_MyCreation.class.getName(), shadowOf(fromList).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fromList.isFinishing());
    }
}
