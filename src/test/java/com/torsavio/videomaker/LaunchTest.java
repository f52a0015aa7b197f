package com.torsavio.videomaker;

import android.content.Intent;

import com.torsavio.videomaker.Activity.LAct_Splash;
import com.torsavio.videomaker.Activity.LAct_Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;

import host.StartApp;
import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private AppServer server;
    private Path settings;

    @Before
    public void setUp() throws Exception {
        settings = temp.newFile("server.properties").toPath();
        Files.write(settings, ("success=true\nmode=NORMAL\ntitle=\ndescription=\nupdate_url=https://store.example/app\n"
                + "update_text=\nskip_text=\nversion=2\nsplash_success=true\nsplash_link=http://localhost/welcome\n").getBytes());
        server = StartApp.startServer(settings);
        StartApp.giveDeviceId();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void normalModeOpensStart() throws Exception {
        Robolectric.buildActivity(LAct_Splash.class).setup();
        Intent next = StartApp.pumpUntilStarted(20000);
        assertNotNull(next);
        assertEquals(LAct_Start.class.getName(), next.getComponent().getClassName());
        assertEquals("http://localhost/welcome", LAct_Splash.splashLink);
    }
}
