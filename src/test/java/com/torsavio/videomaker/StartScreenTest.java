/*
 * Robolectric tests for the start screen, the home screen and the creations list. Each test clicks
 * or presses back, runs the main looper so posted work happens, then checks the next started
 * intent, the latest dialog, or the last permission request. setUp points StoragePaths at emulated
 * storage and clears LAct_Start.isAdDisplay before building LAct_Start, so the timer test sees the
 * flag go from false to true. The rate and share paths both end at the store details page for
 * com.torsavio.videomaker. The permission tests use request code 200 with the write and read
 * storage permissions.
 */
package com.torsavio.videomaker;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.torsavio.videomaker.Activity.LAct_Gallery;
import com.torsavio.videomaker.Activity.LAct_Home;
import com.torsavio.videomaker.Activity.LAct_MyCreation;
import com.torsavio.videomaker.Activity.LAct_SaveNShare;
import com.torsavio.videomaker.Activity.LAct_Start;
import com.torsavio.videomaker.Activity.LAct_VideoGallary;
import com.torsavio.videomaker.Until.StoragePaths;
import com.torsavio.videomaker.model.Option;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
    /**
     * The permission checks compare against this exact array, so the order matters: write comes
     * before read.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    private LAct_Start start;

    @Before
    public void setUp() {
        StoragePaths.rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The flag is static and survives between tests, so it is reset before every launch.
        LAct_Start.isAdDisplay = false;
        start = Robolectric.buildActivity(LAct_Start.class).setup().get();
    }

    /**
     * This idles the looper after the click so handlers posted by it run first, and returns null
     * when the click started nothing.
     */
    private Intent click(android.app.Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    private static Option option(Intent intent) {
        // The home screen and the creations list both pass an Option under the key mIntentData.
        return (Option) intent.getSerializableExtra("mIntentData");
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static void assertStorePage(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Only the suffix is checked, so the store URI's scheme and host may vary.
        assertTrue(intent.getDataString().endsWith("details?id=com.torsavio.videomaker"));
    }

    private static void press(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startOpensHomeAndTimerSetsAdFlag() {
        assertFalse(LAct_Start.isAdDisplay);
        // Two hundred ms of looper time is enough for the start screen's timer to set the static
        // flag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(LAct_Start.isAdDisplay);
        assertOpens(LAct_Home.class, click(start, R.id.imgStart));
    }

    @Test
    public void rateOpensStoreAndShareOpensChooser() {
        assertStorePage(click(start, R.id.imgRate));
        Intent chooser = click(start, R.id.imgShare);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // Formatting share_msg with an empty argument gives its fixed prefix; the sent text must
        // start with that and end with the store details path.
        assertTrue(text.startsWith(start.getString(R.string.share_msg, "")) && text.endsWith("details?id=com.torsavio.videomaker"));
    }

    @Test
    public void myCreationOpensWithPermissionsOtherwiseRequestsThem() {
        // Without granted permissions this click starts nothing and instead asks for both storage
        // permissions with code 200.
        click(start, R.id.imgCreation);
        ShadowActivity.PermissionsRequest request = shadowOf(start).getLastRequestedPermission();
        assertEquals(200, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
        // When both are reported granted for code 200, the screen opens the creations list on its
        // own.
        start.onRequestPermissionsResult(200, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertOpens(LAct_MyCreation.class, shadowOf(start).getNextStartedActivity());

        // Once the permissions are granted up front, the same click opens the list directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        assertOpens(LAct_MyCreation.class, click(start, R.id.imgCreation));
    }

    @Test
    public void deniedPermissionsShowTheMatchingDialog() {
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // With no rationale flag set, a denial shows the dialog whose positive button reads Give
        // Permission and opens this app's details settings.
        start.onRequestPermissionsResult(200, STORAGE, denied);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Give Permission", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        press(dialog);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(start).getNextStartedActivity().getAction());

        // With the rationale flag on for the write permission, a denial shows the other dialog
        // instead, and its positive button asks again with code 200.
        shadowOf(start.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        start.onRequestPermissionsResult(200, STORAGE, denied);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You need to allow access to the permissions",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        press(dialog);
        assertEquals(200, shadowOf(start).getLastRequestedPermission().requestCode);
    }

    @Test
    public void backShowsRateDialogWithCancelRateAndNext() {
        start.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnCancel).performClick();
        // Cancel closes only the dialog and leaves the start screen running.
        assertFalse(dialog.isShowing() || start.isFinishing());

        start.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnrateapp).performClick();
        assertStorePage(shadowOf(start).getNextStartedActivity());

        start.onBackPressed();
        // The next button finishes the start screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnext).performClick();
        assertTrue(start.isFinishing());
    }

    @Test
    public void homeOpensGalleriesWithTheirExtras() {
        LAct_Home home = Robolectric.buildActivity(LAct_Home.class).setup().get();
        Intent slideshow = click(home, R.id.txt_home_slideshow);
        assertOpens(LAct_Gallery.class, slideshow);
        // Slideshow and photo edit both open LAct_Gallery, and only the Option's enabled flag
        // tells them apart: false for slideshow, true for photo edit.
        assertFalse(option(slideshow).isEnabled());
        Intent crop = click(home, R.id.txt_home_edit_photo);
        assertOpens(LAct_Gallery.class, crop);
        assertTrue(option(crop).isEnabled());
        assertOpens(LAct_VideoGallary.class, click(home, R.id.txt_home_video));
    }

    @Test
    public void myCreationListsVideosAndTapOpensShareWhoseBackReturns() throws Exception {
        GridView grid = Robolectric.buildActivity(LAct_MyCreation.class).setup().get().findViewById(R.id.grid_creation);
        // No creations folder exists yet, so the grid starts with zero items.
        assertEquals(0, grid.getAdapter().getCount());

        // Creations are read from the mainFolder and my_creation strings, joined under the root
        // path.
        File folder = new File(StoragePaths.rootPath, start.getString(R.string.mainFolder) + "/" + start.getString(R.string.my_creation));
        assertTrue(folder.mkdirs());
        File older = new File(folder, "a.mp4");
        File newer = new File(folder, "b.mp4");
        // The .txt file must not be listed; only the two .mp4 files count.
        assertTrue(older.createNewFile() && newer.createNewFile() && new File(folder, "c.txt").createNewFile());
        // Backdating a.mp4 makes b.mp4 the newer file, and position 0 must hold b.mp4, so the list
        // runs newest first.
        older.setLastModified(1000000L);
        LAct_MyCreation creation = Robolectric.buildActivity(LAct_MyCreation.class).setup().get();
        grid = creation.findViewById(R.id.grid_creation);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent share = shadowOf(creation).getNextStartedActivity();
        assertOpens(LAct_SaveNShare.class, share);
        assertEquals(newer.getAbsolutePath(), option(share).getName());
        // When opened from the list, the share screen gets enabled false, and pressing back there
        // opens the creations list again.
        assertFalse(option(share).isEnabled());

        LAct_SaveNShare shareScreen = Robolectric.buildActivity(LAct_SaveNShare.class, share).setup().get();
        shareScreen.onBackPressed();
        assertOpens(LAct_MyCreation.class, shadowOf(shareScreen).getNextStartedActivity());
    }
}
