/*
 * Drives the trip-request screens end to end under Robolectric against a local GrabCabServer:
 * picking places through search boxes backed by a fake geocoder, reading fares off the bottom
 * sheet, submitting, and checking both the DBManager row and the details screen it opens. Small
 * helpers tap views inside dialogs, drive the date and time pickers, and wait for the next started
 * activity, each calling idle() so posted work runs before the next assertion. Several tests share
 * state through the server and the app's databases: request ids and driver notes come from the
 * server, while saved trips and payment methods live locally.
 */
package com.quatatra.grabcab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.github.rubensousa.bottomsheetbuilder.BottomSheetMenuDialog;
import com.quatatra.grabcab.Utils.DBManager;
import com.quatatra.grabcab.Utils.DBManagerPayment;
import com.quatatra.grabcab.Utils.DirectionsJSONParser;
import com.quatatra.grabcab.Utils.HelperPaymentAccounts;
import com.quatatra.grabcab.model.RequestTaxi;
import com.quatatra.grabcab.view.History;
import com.quatatra.grabcab.view.Notify;
import com.quatatra.grabcab.view.RequestTrip;
import com.quatatra.grabcab.view.RequestTripNew;
import com.quatatra.grabcab.view.ShowMoreInformationRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import grabcabserver.GrabCabServer;

/**
 * Requesting a trip now (RequestTripNew) and a request's details (ShowMoreInformationRequest).
 * The search boxes filter on Lebanon (setCountry("LB")), so the places here are in Beirut, on one meridian:
 * 0.09 degrees apart = 10.0075 km, i.e. day prices Berline 1301, Van 2001, VIP 3302, Airport 2201.
 */
public class RequestTripNewTest extends AppTest {
    /**
     * The two place search boxes are fragments; their ids are used both to type searches and to
     * check which step is showing through isHidden().
     */
    private static final int FROM = R.id.place_autocomplete_clear_fragment_request_taxi;
    private static final int TO = R.id.place_autocomplete_clear_fragment_request_taxi_dest;

    /**
     * Both points lie on longitude 35.50, 0.09 degrees apart, so the route length behind every
     * fare in the class is the same 10.0075 km.
     */
    private static void knowBeirut() {
        DeviceGeocoder.know("Hamra Street", 33.90, 35.50);
        DeviceGeocoder.know("Beirut Airport", 33.81, 35.50);
    }

    private static Fragment box(Activity a, int fragmentId) {
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(fragmentId);
    }

    /**
     * idle() after the click lets the dialog's listeners and any posted UI work finish before the
     * caller reads the sheet.
     */
    private static void tap(Dialog d, int id) {
        d.findViewById(id).performClick();
        idle();
    }

    /** Opens the Date or Time picker with one tap. */
    private static Dialog picker(Dialog sheet, int id) {
        tap(sheet, id);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The sheet only learns the time through the positive button's callback, so updateTime alone
     * would leave its price unchanged.
     */
    private static void pickTime(Dialog sheet, int hour, int minute) {
        TimePickerDialog picker = (TimePickerDialog) picker(sheet, R.id.selectTime);
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The month is zero-based, as DatePickerDialog expects: (2030, 0, 15) is stored as
     * "2030-01-15".
     */
    private static void pickDate(Dialog sheet, int year, int month, int day) {
        DatePickerDialog picker = (DatePickerDialog) picker(sheet, R.id.selectDate);
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Submitting goes through the server, so the next activity starts asynchronously; waiting on
     * peekNextStartedActivity avoids consuming the intent before follow() reads it.
     */
    private Activity submit(Activity trip, Dialog sheet) {
        tap(sheet, R.id.submit);
        waitUntil(() -> shadowOf(trip).peekNextStartedActivity() != null);
        return follow(trip);
    }

    /**
     * Each route point is a map with "lat" and "lng" string values, joined here as "lat,lng" so
     * whole routes compare as one list.
     */
    private static List<String> points(List<HashMap<String, String>> route) {
        List<String> out = new ArrayList<>();
        for (HashMap<String, String> p : route) out.add(p.get("lat") + "," + p.get("lng"));
        return out;
    }

    @Test
    public void requestATripNowFromTheDashboard() {
        loggedIn();
        // One card and one corporate account, plus the built-in Cash, give the three payment
        // choices counted later.
        new DBManagerPayment(app).insertToPayment("4111111111111111", "12/2030", "123", "Visa");
        new HelperPaymentAccounts(app).addCorporateAccount(101, "Atlas Logistics");
        location(33.8938, 35.5018);
        knowBeirut();
        Dashboard dashboard = launch(Dashboard.class);
        click(dashboard, R.id.requestTrip);
        Activity trip = follow(dashboard);
        // With a fix, the map opens centred on the device position and marks it, before any
        // search.
        assertTrue(map(trip), map(trip).startsWith("camera lat/lng: (33.8938,35.5018)"));
        assertTrue(map(trip), map(trip).contains("marker lat/lng: (33.8938,35.5018) My Position"));

        search(trip, FROM, "Hamra");
        click(trip, R.id.doneBtn);
        search(trip, TO, "airport");
        assertTrue(map(trip), map(trip).contains("(33.9,35.5) Pickup Location: Hamra Street\nmarker lat/lng: (33.81,35.5) Destination: Beirut Airport"));
        click(trip, R.id.doneBtn);
        Dialog sheet = bottomSheet();
        // The fares and the route arrive together from the server, so waiting for the drawn route
        // also waits for the prices.
        waitUntil(() -> map(trip).contains("route of 6 points"));
        assertEquals(View.GONE, trip.findViewById(R.id.doneBtn).getVisibility());
        // "now": the day fare, or 1.5 times it outside 06:00-21:00
        String berline = text(sheet, R.id.priceBirlen);
        // The test can run at any hour, so both fares are accepted. The night one is 1301 × 1.5 =
        // 1951.5, rounded up to 1952, and that choice then fixes every other expected price.
        assertTrue(berline, berline.equals("1301") || berline.equals("1952"));
        boolean day = berline.equals("1301");
        String van = day ? "2001" : "3002";
        assertEquals(van, text(sheet, R.id.priceVan));
        assertEquals(day ? "3302" : "4953", text(sheet, R.id.priceVip));
        assertEquals(day ? "2201" : "3302", text(sheet, R.id.priceAirPort));

        tap(sheet, R.id.van);
        Spinner payment = sheet.findViewById(R.id.spinnerId);
        assertEquals(3, payment.getCount());        // the card, the account, Cash
        // Index 1 is the corporate account, which is saved below as "OnAccount(101,Atlas
        // Logistics)".
        payment.setSelection(1);
        idle();
        // Two increments and one decrement give a net of one step up, ending at the 2 riders
        // asserted below.
        tap(sheet, R.id.incrementRiders);
        tap(sheet, R.id.incrementRiders);
        tap(sheet, R.id.decrementRiders);
        Activity info = submit(trip, sheet);
        assertTrue(trip.isFinishing());
        assertEquals(ShowMoreInformationRequest.class, info.getClass());

        List<RequestTaxi> saved = new DBManager(app).selectAll();
        assertEquals(1, saved.size());
        RequestTaxi r = saved.get(0);
        assertEquals("lat/lng: (33.9,35.5)", r.getFrom());
        assertEquals("lat/lng: (33.81,35.5)", r.getTo());
        assertEquals("One way", r.getTwo_way());
        assertEquals("OnAccount(101,Atlas Logistics)", r.getPay_method());
        assertTrue(r.getPickup_Date().matches("\\d{4}-\\d{2}-\\d{2}") && r.getPickup_time().matches("\\d{2}:\\d{2}"));
        // The price is kept as a double's text, so fare 2001 is stored as "2001.0".
        assertEquals(van + ".0", r.getPrice());
        assertEquals("2", r.getNumberOfRiders());
        assertEquals("VAN", r.getCarType());
        // The request id comes from the server's reply, not from the local row.
        assertEquals("1", r.getReqId());
        assertTrue(app.getSharedPreferences("selectFrom", Context.MODE_PRIVATE).getAll().isEmpty());

        // The stored "lat/lng: (33.9,35.5)" is shown as a bare "33.9, 35.5".
        assertEquals("33.9, 35.5", text(info, R.id.infoFrom));
        assertEquals("33.81, 35.5", text(info, R.id.infoTo));
        assertEquals(r.getPickup_Date(), text(info, R.id.infoDate));
        assertEquals(van + ".0", text(info, R.id.infoPrice));
        assertEquals("Van", text(info, R.id.infoCarType));
        assertEquals("2", text(info, R.id.infoRiders));
        assertEquals("On account: Atlas Logistics", text(info, R.id.infoPayment));
        assertEquals("One way", text(info, R.id.infoWay));
        assertEquals("Pending", text(info, R.id.infoStatus));
        assertEquals("No driver assigned yet", text(info, R.id.infoDriverName));
        // With no driver set, the phone row is hidden rather than left empty.
        assertEquals(View.GONE, info.findViewById(R.id.infoDriverPhoneRow).getVisibility());
    }

    @Test
    public void detailsShowTheDriverOnceANoteSetsIt() {
        loggedIn();
        // A trip for request id 7 is stored directly, so the queued notes below refer to a trip
        // the device already knows.
        new DBManager(app).insert("lat/lng: (33.9,35.5)", "lat/lng: (33.81,35.5)", "Two way", "CC(Visa,4111111111111111,123,12/2030)",
                "2030-01-15", "23:00", "2602.0", "3", "VIP", "7", null, null, null);
        // The notes are applied in order: the first sets the driver's name and phone, the second
        // moves the status to Ongoing, the third is a plain message.
        server.queueNote("", "driver_changed", "7", "Youssef Amrani", "+212600000001", "");
        server.queueNote("", "trip_started", "7", "", "", "");
        server.queueNote("", "info", "7", "Your driver is on the way", "", "");
        Notify notify = launch(Notify.class);
        // Notify shows its note in an AlertDialog. Its positive button opens the trip's details,
        // which already show the driver and the Ongoing status.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Activity fromNotify = follow(notify);
        assertEquals("33.9, 35.5", text(fromNotify, R.id.infoFrom));
        assertEquals("Youssef Amrani", text(fromNotify, R.id.infoDriverName));
        assertEquals("Ongoing", text(fromNotify, R.id.infoStatus));

        History history = launch(History.class);
        ListView list = history.findViewById(R.id.list_view_request);
        // Clicking the first History row opens the same details screen, now with the phone row
        // filled in.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity info = follow(history);
        assertEquals("33.9, 35.5", text(info, R.id.infoFrom));
        assertEquals("33.81, 35.5", text(info, R.id.infoTo));
        assertEquals("2030-01-15", text(info, R.id.infoDate));
        assertEquals("23:00", text(info, R.id.infoTime));
        assertEquals("2602.0", text(info, R.id.infoPrice));
        assertEquals("VIP", text(info, R.id.infoCarType));
        assertEquals("3", text(info, R.id.infoRiders));
        // Only the card brand is shown; the number and CVV stored in the payment string are not.
        assertEquals("Credit card: Visa", text(info, R.id.infoPayment));
        assertEquals("Two way", text(info, R.id.infoWay));
        assertEquals("Ongoing", text(info, R.id.infoStatus));
        assertEquals("Youssef Amrani", text(info, R.id.infoDriverName));
        assertEquals("+212600000001", text(info, R.id.infoDriverPhone));
        info.findViewById(R.id.infoDriverPhone).performClick();
        Intent dial = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+212600000001", dial.getDataString());
    }

    @Test
    public void pricesFollowTheNightWindowAndTheTwoWayRate() throws Exception {
        // The running server must stop first so the new one can bind the same port, 8765, with the
        // edited fare data.
        server.stop();
        Path data = Files.createTempFile("overnight", ".properties");
        data.toFile().deleteOnExit();
        Files.writeString(data, Files.readString(GrabCabServer.dataPath())
                .replace("day_start=06:00", "day_start=22:00").replace("day_end=21:00", "day_end=06:00"));
        server = new GrabCabServer(8765, data);      // day fare 22:00-06:00, night_rate 1.5, two_way_rate 2
        loggedIn();
        new DBManagerPayment(app).insertToPayment("4111111111111111", "12/2030", "123", "Visa");
        location(33.90, 35.50);
        knowBeirut();
        RequestTripNew trip = launch(RequestTripNew.class);
        // With no search, Done keeps the device fix as pickup and names it by reverse geocoding.
        click(trip, R.id.doneBtn);                    // keeps the current position as pickup, named by the geocoder
        assertTrue(map(trip), map(trip).contains("(33.9,35.5) Pickup Location: Hamra Street"));
        search(trip, TO, "Airport");
        click(trip, R.id.doneBtn);
        Dialog sheet = bottomSheet();

        sheet.findViewById(R.id.dateTimeRadio).performClick();
        pickTime(sheet, 23, 0);
        // 23:00 and 03:00 fall inside the wrapped window, so both give the day fare of 1301.
        assertEquals("1301", text(sheet, R.id.priceBirlen));   // day, before midnight
        pickTime(sheet, 3, 0);
        assertEquals("1301", text(sheet, R.id.priceBirlen));   // day, after midnight
        pickTime(sheet, 12, 0);
        // At 12:00 it is night: 1301 × 1.5 = 1951.5, rounded up to 1952.
        assertEquals("1952", text(sheet, R.id.priceBirlen));   // night
        tap(sheet, R.id.twoAwaySwitch);
        // The rates multiply before rounding: 1301 × 1.5 × 2 = 3903, not 1952 × 2 = 3904.
        assertEquals("3903", text(sheet, R.id.priceBirlen));   // night, two way
        pickTime(sheet, 22, 0);
        // 22:00 equals day_start and counts as day: 1301 × 2 = 2602, and Van 2001 × 2 = 4002.
        assertEquals("2602", text(sheet, R.id.priceBirlen));   // day from day_start on, two way
        assertEquals("4002", text(sheet, R.id.priceVan));
        // the usual window: day_start included, day_end not
        assertTrue(RequestTripNew.isTimeBetweenTwoTime("06:00:00", "21:00:00", "06:00:00"));
        assertFalse(RequestTripNew.isTimeBetweenTwoTime("06:00:00", "21:00:00", "21:00:00"));
        // In a wrapped window day_end is still excluded, so 06:00 is not inside 22:00 to 06:00.
        assertFalse(RequestTripNew.isTimeBetweenTwoTime("22:00:00", "06:00:00", "06:00:00"));

        // Cancel in the sheet goes back to the pickup; Done, Done asks the server again
        tap(sheet, R.id.canclRequest);
        // Cancelling dismisses the sheet and reopens the pickup step.
        assertFalse(sheet.isShowing());
        assertEquals(View.VISIBLE, trip.findViewById(R.id.doneBtn).getVisibility());
        assertFalse(box(trip, FROM).isHidden());
        // The destination is still set, so two taps of Done confirm both places and fetch the
        // sheet again.
        click(trip, R.id.doneBtn);
        click(trip, R.id.doneBtn);
        sheet = bottomSheet();
        // Only the date changes; the 22:00 time and the two-way switch carry over, as the saved
        // row shows.
        pickDate(sheet, 2030, 0, 15);
        submit(trip, sheet);
        RequestTaxi r = new DBManager(app).selectAll().get(0);
        assertEquals("2030-01-15", r.getPickup_Date());
        assertEquals("22:00", r.getPickup_time());
        assertEquals("Two way", r.getTwo_way());
        assertEquals("2602.0", r.getPrice());
        // No car was tapped, so the default Berline is saved as "BER".
        assertEquals("BER", r.getCarType());
        assertEquals("CC(Visa,4111111111111111,123,12/2030)", r.getPay_method());   // the card: first in the list
        assertEquals("2", r.getReqId());
    }

    @Test
    public void withoutALocationFixTheTripScreensAskForThePickup() {
        loggedIn();                                   // no location(): the device has no fix
        // Both trip screens are checked the same way for a missing fix.
        for (Class<? extends Activity> screen : List.of(RequestTripNew.class, RequestTrip.class)) {
            Activity trip = launch(screen);
            // Clearing the toasts makes toast() report the one raised by this screen's click.
            ShadowToast.reset();
            click(trip, R.id.doneBtn);
            assertEquals(screen.getSimpleName(), "Please select location", toast());
        }
    }

    @Test
    public void missingPlacesAServerFailAndStepsBack() {
        // Without loggedIn(), the server does not recognise the device token and rejects the fare
        // request.
        location(33.90, 35.50);                       // not logged in: the device token is nobody's
        knowBeirut();
        RequestTripNew trip = launch(RequestTripNew.class);
        TextView cancel = trip.findViewById(R.id.cancelBtn);
        // On the pickup step the left button reads "Back"; moving to the destination step relabels
        // it "Cancel".
        assertEquals("Back", cancel.getText().toString());
        click(trip, R.id.doneBtn);
        assertTrue(box(trip, FROM).isHidden());
        assertFalse(box(trip, TO).isHidden());
        assertEquals("Cancel", cancel.getText().toString());

        // The geocoder has no "Nowhere", so no destination is set, and Done shows a toast instead
        // of the sheet.
        search(trip, TO, "Nowhere");                  // no such place: nothing is picked
        click(trip, R.id.doneBtn);
        assertEquals("Please select location", toast());
        assertNull(ShadowDialog.getLatestDialog());

        click(trip, R.id.cancelBtn);                  // Cancel: back to the pickup
        assertFalse(box(trip, FROM).isHidden());
        assertTrue(box(trip, TO).isHidden());
        assertEquals("Back", cancel.getText().toString());
        // Stepping back does not store the pickup in the "selectFrom" preferences.
        assertTrue(app.getSharedPreferences("selectFrom", Context.MODE_PRIVATE).getAll().isEmpty());

        click(trip, R.id.doneBtn);
        search(trip, TO, "Airport");
        ShadowToast.reset();
        click(trip, R.id.doneBtn);
        // The server's error comes back asynchronously, hence the wait before reading the toast.
        waitToast();
        assertEquals("An error occured with the message: Unknown user", toast());
        // On failure the flow stays on the destination step, with no sheet and Done still visible.
        assertFalse(ShadowDialog.getLatestDialog() instanceof BottomSheetMenuDialog);
        assertEquals(View.VISIBLE, trip.findViewById(R.id.doneBtn).getVisibility());

        click(trip, R.id.cancelBtn);
        // The first Cancel returns to the pickup step. The second, now labelled Back, starts the
        // Dashboard and finishes this screen.
        click(trip, R.id.cancelBtn);                  // Back on the first step: the Dashboard
        assertEquals(Dashboard.class.getName(), shadowOf(trip).getNextStartedActivity().getComponent().getClassName());
        assertTrue(trip.isFinishing());
    }

    @Test
    public void directionsParserDecodesTheRoutePolylines() throws Exception {
        // Google's documented example polyline, (38.5,-120.2) (40.7,-120.95) (43.252,-126.453), then a step of one point
        JSONObject json = new JSONObject("{\"routes\":[{\"legs\":[{\"steps\":["
                + "{\"polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC_mqNvxq`@\"}},{\"polyline\":{\"points\":\"_p~iF~ps|U\"}}]}]},"
                + "{\"legs\":[{\"steps\":[{\"polyline\":{\"points\":\"_ulLnnqC\"}}]}]}],\"status\":\"OK\"}");
        List<List<HashMap<String, String>>> routes = new DirectionsJSONParser().parse(json);
        // Routes stay separate, and a route's steps are joined in order: four points for the first
        // route, one for the second.
        assertEquals(2, routes.size());
        // Each step is decoded from zero, so the second step's point repeats 38.5,-120.2 instead
        // of being an offset from 43.252,-126.453.
        assertEquals(List.of("38.5,-120.2", "40.7,-120.95", "43.252,-126.453", "38.5,-120.2"), points(routes.get(0)));
        assertEquals(List.of("2.2,-0.75"), points(routes.get(1)));
        // An empty routes array yields an empty list rather than an error.
        assertTrue(new DirectionsJSONParser().parse(new JSONObject("{\"routes\":[],\"status\":\"ZERO_RESULTS\"}")).isEmpty());
    }
}
