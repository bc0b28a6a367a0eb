/*
 * Drives the Dashboard and its side screens end to end against the local HTTP server that AppTest
 * starts on port 8765, with the device placed by location() before a Dashboard is launched. A test
 * seeds the request table through DBManager and queues notes on the server, launches a screen, and
 * then pumps the main looper with waitUntil until the server holds no pending notes or a toast
 * appears. It then checks stored rows, posted notifications and started intents. Started intents
 * are peeked to check their target and launched with follow, which takes them off the queue, so
 * later checks see only newer starts.
 */
package com.quatatra.grabcab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.quatatra.grabcab.Utils.AppSettings;
import com.quatatra.grabcab.Utils.DBManager;
import com.quatatra.grabcab.Utils.DBMangerPlace;
import com.quatatra.grabcab.Utils.MyFirebaseMessagingService;
import com.quatatra.grabcab.model.RequestTaxi;
import com.quatatra.grabcab.view.Cash;
import com.quatatra.grabcab.view.FavoritePlaceActivity;
import com.quatatra.grabcab.view.GetCabsAround;
import com.quatatra.grabcab.view.HelpAndSupport;
import com.quatatra.grabcab.view.History;
import com.quatatra.grabcab.view.Notify;
import com.quatatra.grabcab.view.Payment;
import com.quatatra.grabcab.view.PlanAnIntervention;
import com.quatatra.grabcab.view.Promotins;
import com.quatatra.grabcab.view.Reporting;
import com.quatatra.grabcab.view.RequestTripNew;
import com.quatatra.grabcab.view.ScheduleRequest;
import com.quatatra.grabcab.view.ShowMoreInformationRequest;
import com.quatatra.grabcab.view.UserInformation;
import com.quatatra.grabcab.view.confidentiality;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

public class DashboardTest extends AppTest {

    /**
     * Sets the last known fix before launching because the Dashboard reads its position while it
     * starts.
     */
    private Dashboard dashboard() {
        location(33.5731, -7.5898);
        return launch(Dashboard.class);
    }

    /** Opens the drawer and picks an item, as a user taps it; returns the activity started, if any. */
    private static Intent pick(Dashboard d, int item) {
        // The drawer is opened without animation so that it is fully open at once, which the next
        // assertion relies on.
        DrawerLayout drawer = d.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        ((NavigationView) d.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
        assertClosed(drawer);
        // Peeks rather than takes the intent so that the caller can still launch it with follow;
        // null means this item started nothing.
        return shadowOf(d).peekNextStartedActivity();
    }

    /** Runs the drawer's closing slide (its frames are not drawn here) and checks it went. */
    private static void assertClosed(DrawerLayout drawer) {
        // Drawer frames are never drawn here, so the slide only advances when the clock moves and
        // computeScroll runs. Fifty steps of 20 ms allow up to one second of closing before the
        // assertion below fails.
        for (int i = 0; i < 50 && drawer.isDrawerVisible(GravityCompat.START); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
    }

    private int pendingNotes() {
        // Posts an empty token, the same one loggedIn binds, and counts the notes the server still
        // holds for it. Tests wait for this count to reach zero as the sign that the app has
        // fetched and acknowledged every note.
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:8765/notify").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write("token=".getBytes("UTF-8"));
            return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).getJSONArray("notes").length();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private RequestTaxi row(String reqId) {
        // Takes the first matching row, so it throws if the app deleted the request or it was
        // never inserted.
        return new DBManager(app).selectRowSById(reqId).get(0);
    }

    private void insert(String reqId) {
        // Each seeded request starts at price 1500, which later assertions use to show that a row
        // was left unchanged.
        new DBManager(app).insert("lat/lng: (33.5731,-7.5898)", "lat/lng: (33.59,-7.6)", "One way", "Cash",
                "2025-03-14", "10:30", "1500", "1", "BER", reqId, "", "", "");
    }

    private static String screenText(View v) {
        // Walks the view tree depth first and appends the text of each TextView followed by a
        // newline, so a test can search a whole screen for a string.
        StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(screenText(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    // 1. Dashboard: drawer items, the two buttons, back with the drawer open.
    @Test
    public void dashboardDrawerAndButtonsOpenTheirScreens() {
        // The logged-in state supplies the name that the drawer header must show.
        loggedIn();
        Dashboard d = dashboard();
        NavigationView nav = d.findViewById(R.id.nav_view);
        assertEquals("Demo Rider", ((TextView) nav.getHeaderView(0).findViewById(R.id.userNameSignIn)).getText().toString());
        // Each pair holds a menu item id and the activity class that item must start.
        Object[][] items = {{R.id.payment, Payment.class}, {R.id.myAccount, UserInformation.class}, {R.id.history, History.class},
                {R.id.promotins, Promotins.class}, {R.id.support, HelpAndSupport.class}, {R.id.addLocation, FavoritePlaceActivity.class},
                {R.id.nav_report, Reporting.class}, {R.id.notify, Notify.class}};
        for (Object[] item : items) {
            Intent next = pick(d, (Integer) item[0]);
            assertEquals(((Class<?>) item[1]).getName(), next.getComponent().getClassName());
            // follow takes the intent off the queue, so the next pick peeks only its own start.
            assertFalse(follow(d).isFinishing());
        }
        // These two items must start nothing; the queue is empty here because follow consumed
        // every earlier intent.
        assertNull(pick(d, R.id.inviteFriends));
        assertNull(pick(d, R.id.settings));

        click(d, R.id.requestCabSchedule);
        // getNextStartedActivity takes each intent off the queue, so each button is checked
        // against its own start.
        assertEquals(ScheduleRequest.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        click(d, R.id.requestTrip);
        assertEquals(RequestTripNew.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        click(d, R.id.phoneCompany);
        Intent dial = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:+10000000000", dial.getAction() + " " + dial.getData());

        DrawerLayout drawer = d.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, back must close the drawer instead of finishing the activity.
        d.onBackPressed();
        assertClosed(drawer);
        assertFalse(d.isFinishing());
    }

    // 2. Notes while the app is open: Dashboard.onResume -> /notify -> HelperNotifications.
    @Test
    public void dashboardAppliesNotesPostsNotificationsAndAcknowledges() {
        loggedIn();
        // Three requests are seeded: request 7 gets three notes, request 8 one note, and request 9
        // none, so request 9 shows that notes touch only their own request.
        insert("7");
        insert("8");
        insert("9");
        server.queueNote("", "price_changed", "7", "1800", "", "");
        server.queueNote("", "driver_changed", "7", "Youssef Amrani", "+212600000001", "http://127.0.0.1:8765/img/driver1.png");
        server.queueNote("", "trip_started", "7", "Your driver is on the way", "", "");
        server.queueNote("", "trip_completed", "8", "Thank you", "", "");
        // An info note with request id 0 belongs to no stored request, yet it still counts as one
        // of the five notifications asserted below.
        server.queueNote("", "info", "0", "Welcome", "", "");
        dashboard();
        waitUntil(() -> pendingNotes() == 0);
        RequestTaxi r7 = row("7");
        assertEquals("1800", r7.getPrice());
        assertEquals("Youssef Amrani", r7.getDreiver_name());
        assertEquals("+212600000001", r7.getDriver_phone());
        assertEquals("http://127.0.0.1:8765/img/driver1.png", r7.getDriver_image());
        // The driver_changed note fills in the driver fields, and trip_started then moves the
        // status to ongoing; trip_completed does the same for request 8, moving it to finished.
        assertEquals(AppSettings.REQUEST_STATUS_ONGOING, r7.getReqStatus());
        assertEquals(AppSettings.REQUEST_STATUS_FINISHED, row("8").getReqStatus());
        assertEquals(0, row("9").getReqStatus());
        assertEquals("1500", row("9").getPrice());
        List<Notification> posted = notifications();
        assertEquals(5, posted.size());
        // Every note, whatever its kind, must post a notification with the app icon that opens
        // History.
        for (Notification n : posted) {
            assertEquals(R.drawable.ic_noti, n.getSmallIcon().getResId());
            assertEquals(History.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }
    }

    @Test
    public void notesFailWhenTheDeviceIsUnknown() {
        insert("7");
        // Without loggedIn the empty token is not bound on the server, so every fetch is refused.
        server.queueNote("", "price_changed", "7", "1800", "", "");   // no user logged in: "" is bound to nobody
        dashboard();
        waitUntil(() -> "Unknown device token".equals(toast()));
        // Clearing the toast makes the second wait see a toast from Notify instead of the one the
        // Dashboard already showed.
        ShadowToast.reset();
        launch(Notify.class);
        waitUntil(() -> "Unknown device token".equals(toast()));
        // The refused fetch must leave the stored price and the notification list untouched.
        assertEquals("1500", row("7").getPrice());
        assertTrue(notifications().isEmpty());
    }

    // 3. Notify screen: notes shown, DB updated, ids acknowledged; "info" opens the right request.
    @Test
    public void notifyScreenShowsNotesAndOpensTheRequestOfAnInfo() {
        loggedIn();
        insert("41");
        server.queueNote("", "driver_changed", "41", "Karim Idrissi", "+212600000002", "http://127.0.0.1:8765/img/driver2.png");
        server.queueNote("", "info", "41", "Your driver is waiting", "", "");
        Notify notify = launch(Notify.class);
        // The info note opens an AlertDialog. Only the driver_changed note posts a notification,
        // which is why exactly one is expected.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(1, notifications().size());
        assertEquals(R.drawable.ic_noti, notifications().get(0).getSmallIcon().getResId());
        assertEquals("Karim Idrissi", row("41").getDreiver_name());
        waitUntil(() -> pendingNotes() == 0);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent next = shadowOf(notify).peekNextStartedActivity();
        // The request passed to the info screen carries the driver that the earlier note in the
        // same batch wrote, so notes are applied in queue order before the dialog opens.
        RequestTaxi shown = next.getParcelableExtra("showInformation");
        assertEquals("41", shown.getReqId());
        assertEquals("Karim Idrissi", shown.getDreiver_name());
        assertEquals("+212600000002", shown.getDriver_phone());
        assertEquals("http://127.0.0.1:8765/img/driver2.png", shown.getDriver_image());
        Activity info = follow(notify);
        assertEquals(ShowMoreInformationRequest.class, info.getClass());
        assertEquals("Karim Idrissi", text(info, R.id.infoDriverName));
    }

    @Test
    public void notifyInfoWithoutRequestJustCloses() {
        loggedIn();
        // Request id 0 means no request at all, and 99 was never stored on this device; in both
        // cases confirming the dialog must only finish the screen.
        for (String reqId : new String[]{"0", "99"}) {   // none, and one this device never stored
            // Clearing the dialog record keeps the wait from matching the previous loop's dialog.
            ShadowDialog.reset();
            server.queueNote("", "info", reqId, "Service news", "", "");
            Notify notify = launch(Notify.class);
            waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            assertTrue(notifications().isEmpty());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertTrue(notify.isFinishing());
            assertNull(shadowOf(notify).getNextStartedActivity());
            waitUntil(() -> pendingNotes() == 0);
        }
    }

    // 4. Push messages: MyFirebaseMessagingService -> /notify -> HelperNotifications.
    @Test
    public void pushMessageFetchesAndAppliesNotes() {
        // Checks that the manifest declares the messaging service for the messaging event action,
        // so the platform would deliver push messages to it.
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        assertEquals(MyFirebaseMessagingService.class.getName(), services.get(0).serviceInfo.name);

        loggedIn();
        insert("7");
        launch(History.class);   // the app is open on some screen
        server.queueNote("", "price_changed", "7", "2100", "", "");
        // A push only signals that something is new; the service must then fetch the queued note
        // from /notify itself, which the wait below shows.
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage.Builder("app@fcm").addData("note", "new").build());
        waitUntil(() -> pendingNotes() == 0);
        assertEquals("2100", row("7").getPrice());
        assertEquals(1, notifications().size());
    }

    // 5. Cabs around: Dashboard.callServiceGetCabsAround -> /getCabsAround -> GetCabsAround.
    @Test
    public void cabsAroundListsTheCabsNearby() {
        Dashboard d = dashboard();
        // The requestCab view is hidden when the Dashboard opens.
        assertEquals(View.GONE, d.findViewById(R.id.requestCab).getVisibility());
        d.callServiceGetCabsAround();
        waitUntil(() -> shadowOf(d).peekNextStartedActivity() != null);
        Activity cabs = follow(d);
        assertEquals(GetCabsAround.class, cabs.getClass());
        // The server answers with three cabs; each list row reads as name, then distance and
        // status on the next line.
        assertEquals("Cabs around you: 3", text(cabs, R.id.cabsNumber));
        ListView list = cabs.findViewById(R.id.listViewCabs);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Youssef Amrani\nDistance: 0.00 · Status: free", list.getAdapter().getItem(0));
        assertTrue(((String) list.getAdapter().getItem(2)).startsWith("Salma Bennani\nDistance: "));
        assertTrue(((String) list.getAdapter().getItem(2)).endsWith("Status: busy"));
    }

    @Test
    public void cabsAroundListsOnlyTheLastAnswerAndToastsFailures() {
        // Logging in keeps the Dashboard's own notes fetch from showing an error toast that would
        // mix with the ones checked below.
        loggedIn();   // so that Dashboard's /notify stays silent
        Dashboard d = dashboard();
        d.callServiceGetCabsAround();
        // getNextStartedActivity takes the first GetCabsAround intent off the queue, so the wait
        // after the second request sees only the new one.
        waitUntil(() -> shadowOf(d).getNextStartedActivity() != null);
        d.callServiceGetCabsAround();   // asked again: the list is this answer's, not both
        waitUntil(() -> shadowOf(d).peekNextStartedActivity() != null);
        // Three rows rather than six shows that a second answer replaces the list instead of
        // adding to it.
        assertEquals(3, ((ListView) follow(d).findViewById(R.id.listViewCabs)).getAdapter().getCount());

        // A fix at latitude and longitude zero is far from every cab, so the server reports that
        // none is around.
        location(0, 0);
        Dashboard far = launch(Dashboard.class);
        far.callServiceGetCabsAround();
        waitUntil(() -> "No cab around you".equals(toast()));
        assertNull(shadowOf(far).getNextStartedActivity());

        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Clearing both fixes leaves the app without a position, and the server refuses the empty
        // value it then sends.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER})
            shadowOf(lm).setLastKnownLocation(provider, null);   // no fix: the position sent is empty
        launch(Dashboard.class).callServiceGetCabsAround();
        waitUntil(() -> "Invalid location".equals(toast()));
    }

    @Test
    public void favoritePlaceOpensCabsAroundWithThePlace() {
        new DBMangerPlace(app).insertToPlace("Home", "Boulevard Anfa, Casablanca", "33.5731", "-7.5898");
        // The nameActivity extra makes the place list act as a picker for GetCabsAround instead of
        // a plain list.
        Activity places = launch(FavoritePlaceActivity.class, new Intent().putExtra("nameActivity", "GetCabsAround"));
        ListView list = places.findViewById(R.id.listViewPlace);
        // performItemClick needs a row view, so one is built from the adapter for position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity cabs = follow(places);
        assertEquals(GetCabsAround.class, cabs.getClass());
        assertEquals("Home", text(cabs, R.id.cabsPlaceName));
        assertEquals("Boulevard Anfa, Casablanca", text(cabs, R.id.cabsPlaceGoogleName));
        // The place's stored latitude and longitude strings appear unchanged, joined by a comma.
        assertEquals("Location: 33.5731, -7.5898", text(cabs, R.id.cabsPlaceLocation));
    }

    // 6. Help and support: a message of 10 characters or more -> /claim.
    @Test
    public void helpSendsAClaim() {
        loggedIn();
        Dashboard d = dashboard();
        pick(d, R.id.support);
        Activity help = follow(d);
        type(help, R.id.problemUser, "The driver never came.");
        click(help, R.id.btnContectUs);
        // After a claim the server answers success, stores the message under the logged-in email,
        // and the screen returns to the Dashboard.
        waitUntil(() -> "success".equals(toast()));
        assertEquals(List.of("The driver never came."), server.claimsOf(EMAIL));
        assertEquals(Dashboard.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpRefusesShortMessagesAndShowsServerErrors() {
        Activity help = launch(HelpAndSupport.class);
        // Nine characters fall below the ten-character minimum; the toast is shown at once, before
        // any request, so no wait is needed.
        type(help, R.id.problemUser, "123456789");
        click(help, R.id.btnContectUs);
        assertEquals(app.getString(R.string.the_message_is_too_short), toast());
        type(help, R.id.problemUser, "1234567890");   // 10 characters go out; "" is bound to nobody here
        click(help, R.id.btnContectUs);
        // Ten characters pass the local check, but no user is logged in, so the server refuses the
        // claim and stores nothing.
        waitUntil(() -> "Unknown user".equals(toast()));
        assertTrue(server.claimsOf(EMAIL).isEmpty());
        assertNull(shadowOf(help).getNextStartedActivity());
    }

    // 7. Promotions: Validate keeps a typed card encrypted, and an empty Validate shows the kept one.
    @Test
    public void promotionsKeepsTheCardEncryptedAndShowsItLater() throws Exception {
        loggedIn();
        Dashboard d = dashboard();
        pick(d, R.id.promotins);
        Promotins promo = (Promotins) follow(d);
        // With nothing kept yet, Validate on an empty field leaves it empty.
        click(promo, R.id.validate);   // nothing kept yet
        assertEquals("", text(promo, R.id.idCodeCreditCard));
        type(promo, R.id.idCodeCreditCard, "1234");
        // type clears the error first, so this error can only come from the field's own watcher
        // rejecting a four-digit number.
        assertEquals(app.getString(R.string.email_must_be_example), ((EditText) promo.findViewById(R.id.idCodeCreditCard)).getError().toString());
        type(promo, R.id.idCodeCreditCard, "5105105105105100");
        click(promo, R.id.validate);
        String stored = app.getSharedPreferences("CreditCardInformation", Context.MODE_PRIVATE).getString("CreditCard", "");
        // The kept value must exist and must not hold the card number in plain text.
        assertFalse(stored.isEmpty() || stored.contains("5105105105105100"));
        Promotins later = launch(Promotins.class);
        click(later, R.id.validate);
        // A new screen reads the kept value back and decrypts it into the field when Validate is
        // pressed on an empty field.
        assertEquals("5105105105105100", text(later, R.id.idCodeCreditCard));

        app.getSharedPreferences("CreditCardInformation", Context.MODE_PRIVATE).edit()
                .putString("CreditCard", stored.substring(0, stored.length() - 4) + "AAAA").commit();
        type(later, R.id.idCodeCreditCard, "");
        click(later, R.id.validate);
        assertEquals("", text(later, R.id.idCodeCreditCard));
    }

    // 8. Cash, confidentiality, PlanAnIntervention.
    @Test
    public void simpleScreensShowTheirTextAndPickADate() throws Exception {
        for (Class<?> c : new Class<?>[]{Cash.class, confidentiality.class, PlanAnIntervention.class})   // declared
            app.getPackageManager().getActivityInfo(new ComponentName(app, c), 0);
        assertTrue(screenText(launch(Cash.class).getWindow().getDecorView()).contains(app.getString(R.string.cash_text)));
        assertTrue(screenText(launch(confidentiality.class).getWindow().getDecorView()).contains(app.getString(R.string.confidentiality_text)));

        PlanAnIntervention plan = launch(PlanAnIntervention.class);
        click(plan, R.id.layoutDate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // getThemeResId is read by reflection from the dialog's themed context to prove that the
        // picker uses the app's datepicker style.
        assertEquals(R.style.datepicker, (int) ReflectionHelpers.callInstanceMethod(picker.getContext(), "getThemeResId"));
        // DatePicker months start at 0, so month index 2 is March; the field then shows
        // month/day/year with no leading zero on the month.
        picker.updateDate(2025, 2, 14);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("3/14/2025", text(plan, R.id.txtDate));
    }
}
