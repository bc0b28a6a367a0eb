/*
 * Checks which screen the launcher's splash hands over to: Login for a new user, and Dashboard
 * after loggedIn(). afterSplash() advances the main looper 1 s and finds nothing started yet, then
 * advances 1.5 s more, past the 2 s wait, and returns the started activity's class name.
 */
package com.quatatra.grabcab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.quatatra.grabcab.view.Login;

import org.junit.Test;

import java.time.Duration;

public class StartTest extends AppTest {

    private String afterSplash() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = launch(SplashActivity.class, launch);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Together, the two checks place the handoff between 1 s and 2.5 s after launch.
        assertNull("waits 2 s", shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aNewUserStartsOnLogin() {
        assertEquals(Login.class.getName(), afterSplash());
    }

    @Test
    public void aLoggedInUserStartsOnDashboard() {
        loggedIn();
        assertEquals(Dashboard.class.getName(), afterSplash());
    }
}
