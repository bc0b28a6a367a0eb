package com.quatatra.grabcab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.github.rubensousa.bottomsheetbuilder.BottomSheetMenuDialog;
import com.koushikdutta.ion.Ion;
import com.quatatra.grabcab.Utils.MD5EHash;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import grabcabserver.GrabCabServer;

/** Base of the job tests: a fresh server stand-in on server_url's port, the SDKs started as the OS does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = DeviceGeocoder.class)
public abstract class AppTest {
    protected static final String EMAIL = "demo@grabcab.test", PASSWORD = "demo1234";
    private static boolean providersStarted;
    protected GrabCabServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        server = GrabCabServer.start(8765);
        DeviceGeocoder.KNOWN.clear();   // a device geocoder that knows no place yet
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (!providersStarted) {
            ManifestProviders.start();
            providersStarted = true;
        }
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The state a log in leaves: the device token ("" without Play services) bound to the demo user. */
    protected void loggedIn() {
        app.getSharedPreferences("userInformation", Context.MODE_PRIVATE).edit().putString("tokenDevise", "")
                .putString("name", "Demo Rider").putString("phone", "+212611111111").putString("email", EMAIL).commit();
        assertEquals("success", post("/login", "email=" + EMAIL + "&password=" + md5(PASSWORD) + "&token="));
    }

    protected String post(String path, String form) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:8765" + path).openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes("UTF-8"));
            String body = new String(c.getInputStream().readAllBytes(), "UTF-8");
            return new org.json.JSONObject(body).getString("status");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The password as LoginMail sends it. */
    protected static String md5(String s) {
        return new MD5EHash().MD5(s);
    }

    protected <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(app, cls));
    }

    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().visible().get();
        idle();
        return a;
    }

    /** Launches the activity that a started last. */
    protected Activity follow(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull("no activity started", next);
        try {
            @SuppressWarnings("unchecked")
            Class<Activity> cls = (Class<Activity>) Class.forName(next.getComponent().getClassName());
            return launch(cls, next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper (and its clock) until cond holds: Ion calls back on it. */
    protected static void waitUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            wakeNetwork();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Ion's network thread (the AsyncServer that Ion.with(context) runs its requests on, Ion.getDefault's own, not
     * AsyncServer.getDefault()) can miss the wake-up of a newly queued request and sleep in its selector until its
     * next timer, up to the 15 s timeout (a known race in AndroidAsync): a no-op posted to that server wakes it again.
     */
    static void wakeNetwork() {
        Ion.getDefault(RuntimeEnvironment.getApplication()).getServer().post(() -> { });
    }

    protected static void waitToast() {
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    protected static String toast() {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        return t == null ? null : t.toString();
    }

    /** Types as a user does: the keyboard's input clears the field's error, and its watchers may set it again. */
    protected static void type(Activity a, int id, String text) {
        TextView field = a.findViewById(id);
        field.setError(null);
        field.setText(text);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        v.performClick();
        idle();
    }

    /** What the map view (the stand-in's view id 1) shows: camera, markers, routes. */
    protected static String map(Activity a) {
        return ((TextView) a.findViewById(1)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The EditText of a place search box (a SupportPlaceAutocompleteFragment). */
    protected static EditText searchBox(Activity a, int fragmentId) {
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(fragmentId).getView()
                .findViewById(R.id.places_autocomplete_search_input);
    }

    /** Types into a search box and confirms it with the keyboard's search action. */
    protected static void search(Activity a, int fragmentId, String text) {
        EditText box = searchBox(a, fragmentId);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /** Waits for the trip screens' bottom sheet to show. */
    protected static Dialog bottomSheet() {
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetMenuDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The device's last known fix, as GPSTracker reads it. */
    protected static void location(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(lat);
            fix.setLongitude(lng);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).setLastKnownLocation(provider, fix);
        }
    }
}
