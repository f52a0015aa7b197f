/*
 * Drives the splash screen against a local server started from a properties file, then checks
 * which screen comes next or what the splash shows for each server answer. Each test rewrites that
 * file with serve before building LAct_Splash, and the later tests rely on a rewrite after start
 * being what the server answers with. pumpUntil and startedScreen wait on both the main looper and
 * real time, because the splash request goes over a real socket. tearDown stops the server after
 * every test.
 */
package com.torsavio.videomaker;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.torsavio.videomaker.Activity.LAct_Splash;
import com.torsavio.videomaker.Activity.LAct_Start;
import com.torsavio.videomaker.Until.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import host.StartApp;
import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Update address written into the server answer; moveShowsUpdate checks that the update button
     * opens exactly this string.
     */
    private static final String STORE = "https://store.example/app";
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Started fresh in every setUp; tests read lastDeviceId, lastReferral and requestCount from it
     * to see what the splash sent.
     */
    private AppServer server;
    private Path settings;

    @Before
    public void setUp() throws Exception {
        settings = temp.newFile("server.properties").toPath();
        // The file must exist with a NORMAL answer before the server starts; tests that need
        // another answer rewrite it afterwards.
        serve("true", "NORMAL", 2);
        server = StartApp.startServer(settings);
        StartApp.giveDeviceId();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Writes one complete answer: success and mode come from the caller, while title,
     * splash_success and splash_link stay fixed. For example, serve("true", "SKIP", 3) writes
     * success=true, mode=SKIP and version=3.
     */
    private void serve(String success, String mode, int version) throws Exception {
        Files.write(settings, ("success=" + success + "\nmode=" + mode + "\ntitle=New\ndescription=\nupdate_url=" + STORE
                + "\nupdate_text=\nskip_text=\nversion=" + version + "\nsplash_success=true\nsplash_link=http://localhost/welcome\n").getBytes());
    }

    /**
     * Polls up to 20000 ms in 50 ms steps, about 400 rounds. Each round advances the paused main
     * looper and also sleeps in real time so the network thread can answer. The final assert fails
     * the test if the condition never became true.
     */
    private static void pumpUntil(BooleanSupplier done) throws InterruptedException {
        for (int waited = 0; waited < 20000 && !done.getAsBoolean(); waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(done.getAsBoolean());
    }

    private static String startedScreen() throws InterruptedException {
        // Returns null if no screen starts within the timeout, so the assertNotNull turns a hang
        // into a clear failure.
        Intent next = StartApp.pumpUntilStarted(20000);
        assertNotNull(next);
        return next.getComponent().getClassName();
    }

    private static boolean shown(Activity splash, int id) {
        // Throws if the id is not in the splash layout, because findViewById would return null.
        return splash.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void normalModeSendsEncodedDeviceIdThenOpensStart() throws Exception {
        Robolectric.buildActivity(LAct_Splash.class).setup();
        assertEquals(LAct_Start.class.getName(), startedScreen());
        // splashLink is static, so it keeps its value across activity instances.
        assertEquals("http://localhost/welcome", LAct_Splash.splashLink);
        assertEquals(Settings.Secure.getString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID), server.lastDeviceId);
        assertNull(server.lastReferral);
    }

    @Test
    public void moveShowsUpdateWithNoWayOnAndUpdateOpensUrl() throws Exception {
        serve("true", "MOVE", 2);
        LAct_Splash splash = Robolectric.buildActivity(LAct_Splash.class).setup().get();
        pumpUntil(() -> shown(splash, R.id.layoutUpdate));
        // A one-second wait that must start nothing: MOVE has to hold the user on the splash.
        assertNull(StartApp.pumpUntilStarted(1000));
        assertEquals(0, server.requestCount("splash"));
        assertTrue(!shown(splash, R.id.layoutNormal) && !shown(splash, R.id.btnSkip) && shown(splash, R.id.txtTitle));
        splash.findViewById(R.id.btnUpdate).performClick();
        Intent update = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, update.getAction());
        assertEquals(STORE, update.getDataString());
    }

    @Test
    public void skipAboveVersionTwoShowsSkipWhichGoesOnWithReferral() throws Exception {
        serve("true", "SKIP", 3);
        LAct_Splash splash = Robolectric.buildActivity(LAct_Splash.class).setup().get();
        pumpUntil(() -> shown(splash, R.id.btnSkip));
        assertTrue(shown(splash, R.id.layoutUpdate) && !shown(splash, R.id.layoutNormal));
        // The referral broadcast is sent before the click, and the idle lets the receiver run, so
        // the skip request can carry "friend-42".
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("referral").putExtra("referral", "friend-42"));
        shadowOf(Looper.getMainLooper()).idle();
        splash.findViewById(R.id.btnSkip).performClick();
        assertEquals(LAct_Start.class.getName(), startedScreen());
        assertEquals("friend-42", server.lastReferral);
    }

    @Test
    public void forceGoesOnOnlyAtVersionTwoOrLess() throws Exception {
        serve("true", "FORCE", 3);
        // The first splash stays open at version 3 while a second one is built at version 2. Both
        // come from the same server, so the rewrite between them is what changes the outcome.
        LAct_Splash held = Robolectric.buildActivity(LAct_Splash.class).setup().get();
        pumpUntil(() -> shown(held, R.id.layoutUpdate));
        assertTrue(!shown(held, R.id.btnSkip) && !shown(held, R.id.layoutNormal));
        assertNull(StartApp.pumpUntilStarted(1000));

        serve("true", "FORCE", 2);
        LAct_Splash splash = Robolectric.buildActivity(LAct_Splash.class).setup().get();
        assertEquals(LAct_Start.class.getName(), startedScreen());
        assertTrue(shown(splash, R.id.layoutNormal) && !shown(splash, R.id.layoutUpdate));
    }

    @Test
    public void successFalseLeavesSplashAsItIs() throws Exception {
        serve("false", "NORMAL", 2);
        LAct_Splash splash = Robolectric.buildActivity(LAct_Splash.class).setup().get();
        // Waits for the update request to reach the server, so the later null check means nothing
        // started and is not just an early check.
        pumpUntil(() -> server.requestCount("update") == 1);
        assertNull(StartApp.pumpUntilStarted(1000));
        assertEquals(0, server.requestCount("splash"));
        assertTrue(shown(splash, R.id.layoutNormal) && !shown(splash, R.id.layoutUpdate));
    }

    @Test
    public void noNetworkShowsDialogWhoseOkFinishes() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline. The dialog already exists after
        // setup, so no pumping is needed before reading it.
        shadowOf(cm).setActiveNetworkInfo(null);
        LAct_Splash splash = Robolectric.buildActivity(LAct_Splash.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertEquals(0, server.requestCount("update"));
    }

    @Test
    public void cannotConnectShowsTimeOut() throws Exception {
        int closedPort;
        // Port 0 gets a free port, and closing the socket leaves it with no listener, so the
        // connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // baseUrl is static, so pointing it at the closed port redirects every later request in
        // this test.
        StoragePaths.baseUrl = "http://127.0.0.1:" + closedPort + "/";
        LAct_Splash splash = Robolectric.buildActivity(LAct_Splash.class).setup().get();
        pumpUntil(() -> "Time Out".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(splash, R.id.layoutNormal));
    }
}
