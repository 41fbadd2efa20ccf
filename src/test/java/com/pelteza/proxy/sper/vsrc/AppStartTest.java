/*
 * Drives a cold start end to end. The test checks that Robolectric created the manifest's MainApp,
 * then opens LauncherActivity with the package's launch intent and lets 9 s of simulated time pass
 * so that the welcome overlay appears and the server list is filled. It then accepts the overlay
 * and follows the started intent to StartActivity, whose status and country texts must show their
 * defaults.
 */
package com.pelteza.proxy.sper.vsrc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start: MainApp from the manifest, LauncherActivity through its launcher intent, the
 * 9 s splash, the welcome overlay's accept, then the main screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() {
        // Static app state outlives this test's Application, so it is reset after each test.
        AppRun.reset();
    }

    @Test
    public void startsOnTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApp);
        // This is the intent the manifest's launcher entry resolves to, the same one the device's
        // launcher would send.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();

        // Nine simulated seconds let the splash's delayed work run. Both the overlay check and the
        // servers[0] check depend on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.walbg).getVisibility());
        assertEquals("127.0.0.1", StartActivity.servers[0]);
        // Accepting records a start of the main screen, which AppRun.follow then builds and
        // resumes.
        launcher.findViewById(R.id.wl_acc).performClick();

        StartActivity start = AppRun.follow();
        String status = ((TextView) start.findViewById(R.id.home_tptxt)).getText().toString();
        String country = ((TextView) start.findViewById(R.id.m_node_txt)).getText().toString();
        // Printed so that the run log shows the two texts even when the assertions pass.
        System.out.println("Main screen: status \"" + status + "\", country \"" + country + "\"");
        assertEquals("Not Connect", status);
        assertEquals("United State", country);
    }
}
