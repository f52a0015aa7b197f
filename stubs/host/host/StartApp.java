/*
 * Start launcher: plays the device's part for the app under Robolectric (its host). It starts the
 * server stand-in on this machine, points StoragePaths.baseUrl at it, launches LAct_Splash and
 * pumps the main looper until LAct_Start opens, printing each screen it reaches.
 * Run through the README's start command (surefire -Dtest=StartApp); tests reuse its helpers.
 */
package host;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.torsavio.videomaker.Activity.LAct_Splash;
import com.torsavio.videomaker.Activity.LAct_Start;
import com.torsavio.videomaker.Until.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Random;

import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /** Starts the server stand-in on a free port of this machine and points the app at it. */
    public static AppServer startServer(Path settings) throws java.io.IOException {
        AppServer server = new AppServer(settings);
        StoragePaths.baseUrl = "http://localhost:" + server.start(0) + "/";
        return server;
    }

    /** A device has an id of its own; the host's starts empty. */
    public static void giveDeviceId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, Long.toHexString(new Random().nextLong()));
    }

    /** Runs the main looper (and its clock) until the app starts a screen, or gives up after ms. */
    public static Intent pumpUntilStarted(long ms) throws InterruptedException {
        Intent next = null;
        for (long waited = 0; waited < ms && next == null; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void start() throws Exception {
        AppServer server = startServer(Paths.get(System.getProperty("settings", "stubs/host/server/server.properties")));
        System.out.println("Server stand-in at " + StoragePaths.baseUrl);
        giveDeviceId();
        try {
            Activity screen = Robolectric.buildActivity(LAct_Splash.class).setup().get();
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            while (!(screen instanceof LAct_Start)) {
                Intent next = pumpUntilStarted(30000);
                if (next == null) {
                    break;
                }
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                System.out.println("Screen: " + screen.getClass().getSimpleName());
            }
            assertEquals(LAct_Start.class, screen.getClass());
            System.out.println("LAct_Start opened");
        } finally {
            server.stop();
        }
    }
}
