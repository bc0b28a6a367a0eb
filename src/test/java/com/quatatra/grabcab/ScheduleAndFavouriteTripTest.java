/*
 * Drives the trip-request and trip-scheduling screens through Robolectric, checking the prices
 * each one shows and the single trip row a booking leaves in DBManager. device() runs before every
 * test: it fixes a device location, saves two favourite places (Home, Work) and gives
 * DeviceGeocoder the same two points, so a place chosen from the favourites or typed into a search
 * box lands on FROM or TO. Places are chosen with pick() or search(), and dates and times with
 * pickDate()/pickTime(). Expected prices are fare() times the factors each test names, and
 * assertSaved() checks every stored field at once.
 */
package com.quatatra.grabcab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;


import com.github.rubensousa.bottomsheetbuilder.BottomSheetMenuDialog;
import com.quatatra.grabcab.Utils.DBManager;
import com.quatatra.grabcab.Utils.DBManagerPayment;
import com.quatatra.grabcab.Utils.DBMangerPlace;
import com.quatatra.grabcab.Utils.LoaderManager;
import com.quatatra.grabcab.model.RequestTaxi;
import com.quatatra.grabcab.view.FavoritePlaceActivity;
import com.quatatra.grabcab.view.RequestTrip;
import com.quatatra.grabcab.view.ScheduleRequest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** A trip between favourite places (RequestTrip) and a scheduled trip (ScheduleRequest). */
public class ScheduleAndFavouriteTripTest extends AppTest {
    // The app's search boxes only look for places in Lebanon (country filter "LB"): Hamra -> the airport.
    private static final double FROM_LAT = 33.8966, FROM_LNG = 35.4823, TO_LAT = 33.8209, TO_LNG = 35.4884;
    /**
     * LatLng's text for the two points, as the map view lists markers and as a saved trip stores
     * its from and to.
     */
    private static final String FROM = "lat/lng: (33.8966,35.4823)", TO = "lat/lng: (33.8209,35.4884)";

    @Before
    public void device() {
        // The device sits at a third point, distinct from both FROM and TO.
        location(33.8938, 35.5018);
        DBMangerPlace places = new DBMangerPlace(app);
        // Coordinates are stored as text, e.g. "" + 33.8966 gives "33.8966". The insert order,
        // Home then Work, is what pick(…, 0) and pick(…, 1) rely on.
        places.insertToPlace("Home", "Hamra Street", "" + FROM_LAT, "" + FROM_LNG);
        places.insertToPlace("Work", "Beirut Airport", "" + TO_LAT, "" + TO_LNG);
        // Geocoding these addresses yields exactly the favourites' coordinates, so places found by
        // search compare equal to FROM and TO just as favourites do.
        DeviceGeocoder.know("Hamra Street", FROM_LAT, FROM_LNG);
        DeviceGeocoder.know("Rafic Hariri Airport", TO_LAT, TO_LNG);
    }

    @Test
    public void requestATripBetweenFavouritePlaces() {
        loggedIn();
        new DBManagerPayment(app).insertToPayment("4111111111111111", "12/2030", "123", "Visa Pro");
        // Row 0 (Home) becomes the pickup: the extras open the favourites list for the trip's
        // source, and pick() returns the RequestTrip that the row click launches.
        RequestTrip first = (RequestTrip) pick(launch(FavoritePlaceActivity.class, new Intent()
                .putExtra("nameActivity", "RequestTripSource").putExtra("source", "source")), 0);
        // The map view's text is the failure message, so a failed check shows every marker it
        // lists.
        assertTrue(map(first), map(first).contains("marker " + FROM));
        click(first, R.id.doneBtn);
        // The destination favourite button opens the list again, and row 1 is Work.
        click(first, R.id.selectFavoruitPlaceRequestTaxi_dest);
        RequestTrip trip = (RequestTrip) pick(follow(first), 1);
        assertTrue(map(trip).contains("marker " + TO));
        click(trip, R.id.doneBtn);

        Dialog sheet = bottomSheet();
        // Prices are read only once the map lists the six-point route.
        waitUntil(() -> map(trip).contains("route of 6 points"));
        // Hamra to the airport is about 8.44 km, so the Van fare is 500 + 150 × 8.44 ≈ 1765 and
        // the Berline fare is 300 + 100 × 8.44 ≈ 1144.
        long van = fare(500, 150);
        assertEquals("" + fare(300, 100), text(sheet, R.id.priceBirlen));
        assertEquals("" + van, text(sheet, R.id.priceVan));
        assertEquals("" + fare(800, 250), text(sheet, R.id.priceVip));
        assertEquals("" + fare(1000, 120), text(sheet, R.id.priceAirPort));

        // In this sheet the rider count comes from the spinner, not the plus and minus buttons;
        // spinner position 2 is saved as "3" riders.
        assertFalse(sheet.findViewById(R.id.incrementRiders).isShown() || sheet.findViewById(R.id.decrementRiders).isShown());
        sheet.findViewById(R.id.van).performClick();
        ((Spinner) sheet.findViewById(R.id.riders)).setSelection(2);
        ((Spinner) sheet.findViewById(R.id.spinnerId)).setSelection(1);
        // The date-and-time option is chosen first, and each field then opens its picker on one
        // tap.
        sheet.findViewById(R.id.dateTimeRadio).performClick();
        pickDate(sheet.findViewById(R.id.selectDate), 1);
        pickTime(sheet.findViewById(R.id.selectTime), 1, 22, 30);
        ((Switch) sheet.findViewById(R.id.twoAwaySwitch)).setChecked(true);
        sheet.findViewById(R.id.submit).performClick();

        // Polls until the screen has started its next activity, then checks that it is the
        // Dashboard.
        waitUntil(() -> shadowOf(trip).peekNextStartedActivity() != null);
        assertEquals(Dashboard.class.getName(), shadowOf(trip).getNextStartedActivity().getComponent().getClassName());
        // night and round trip: the listed price times 1.5 times 2
        assertSaved(FROM, TO, "Two way", "Cash", "2030-01-15", "22:30", String.valueOf(van * 2.0 * 1.5), "3", "VAN");
        // A completed booking leaves the "selectFrom" preferences empty.
        assertTrue(app.getSharedPreferences("selectFrom", 0).getAll().isEmpty());
    }

    @Test
    public void requestTripChecksPlacesAndTimeAndConfirmsTheListedDayPrice() {
        loggedIn();
        RequestTrip trip = (RequestTrip) pick(launch(FavoritePlaceActivity.class, new Intent()
                .putExtra("nameActivity", "RequestTripSource").putExtra("source", "source")), 0);
        // The first Done accepts the pickup; the second, with no destination yet, is refused with
        // a toast.
        click(trip, R.id.doneBtn);
        click(trip, R.id.doneBtn);
        assertEquals("Please select location", toast());
        // The destination is found by searching "airport" instead of picking a favourite.
        search(trip, R.id.place_autocomplete_clear_fragment_request_taxi_dest, "airport");
        click(trip, R.id.doneBtn);

        Dialog sheet = bottomSheet();
        // With the date-and-time option chosen, submit checks the date first and then the time,
        // each with its own toast.
        sheet.findViewById(R.id.dateTimeRadio).performClick();
        sheet.findViewById(R.id.submit).performClick();
        assertEquals("Please select Date and Time....", toast());
        pickDate(sheet.findViewById(R.id.selectDate), 1);
        sheet.findViewById(R.id.submit).performClick();
        assertEquals("Please select Time....", toast());
        pickTime(sheet.findViewById(R.id.selectTime), 1, 10, 0);

        // the device token now belongs to another user: /confirm2 fails, nothing is saved, the sheet stays
        assertEquals("success", post("/register", "name=Other&password=Secret12&email=other@grabcab.test&phone=0600000000&token="));
        // Clears the earlier validation toasts, so toast() returns the reply to this submit.
        ShadowToast.reset();
        sheet.findViewById(R.id.submit).performClick();
        // The reply comes after the click, so the test waits for a toast before reading it.
        waitToast();
        assertEquals("fail", toast());
        assertTrue(sheet.isShowing());
        assertTrue(new DBManager(app).selectAll().isEmpty());

        // After loggedIn() again, the same open sheet, with its date and time kept, is submitted
        // once more.
        loggedIn();
        sheet.findViewById(R.id.submit).performClick();
        waitUntil(() -> shadowOf(trip).peekNextStartedActivity() != null);
        // one way by day: the listed Berline price (RequestTripNew lists prices already multiplied instead)
        assertSaved(FROM, TO, "One way", "Cash", "2030-01-15", "10:00", String.valueOf((double) fare(300, 100)), "1", "BER");
    }

    @Test
    public void scheduleATripWithTheSearchBoxes() {
        loggedIn();
        new DBManagerPayment(app).insertToPayment("4111111111111111", "12/2030", "123", "Visa Pro");
        Dashboard dashboard = launch(Dashboard.class);
        // Taken before the click, so the screen's default date and time can be bounded from both
        // sides.
        long before = System.currentTimeMillis();
        click(dashboard, R.id.requestCabSchedule);
        ScheduleRequest schedule = (ScheduleRequest) follow(dashboard);
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm", Locale.US);
        // The date field starts on today.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(before)), text(schedule, R.id.setDate));
        String time = text(schedule, R.id.setTime);
        // The time field starts 10 minutes (600000 ms) ahead. Both ends of the click are accepted
        // because a minute can turn in between, e.g. 09:59:59 gives 10:09 and 10:00:01 gives
        // 10:10.
        assertTrue(time, time.equals(hhmm.format(new Date(before + 600000)))
                || time.equals(hhmm.format(new Date(System.currentTimeMillis() + 600000))));

        search(schedule, R.id.place_autocomplete_clear_fragment_schedule_from, "hamra");
        // Once a pickup is set, the destination box is shown; on a fresh screen it is hidden.
        assertFalse(schedule.getSupportFragmentManager().findFragmentById(R.id.place_autocomplete_clear_fragment_schedule_to).isHidden());
        search(schedule, R.id.place_autocomplete_clear_fragment_schedule_to, "airport");
        pickDate(schedule.findViewById(R.id.setDate), 1);
        pickTime(schedule.findViewById(R.id.setTime), 1, 22, 0);
        EditText riders = schedule.findViewById(R.id.setNumberOfRiders);
        ViewGroup row = (ViewGroup) riders.getParent();
        // The view right after the riders field in its row is clicked once, which raises the count
        // to 2.
        row.getChildAt(row.indexOfChild(riders) + 1).performClick();
        assertEquals("2", riders.getText().toString());
        ((Switch) schedule.findViewById(R.id.twoAwaySwitchSchedual)).setChecked(true);
        click(schedule, R.id.vanSch);
        ((Spinner) schedule.findViewById(R.id.spinnerIdSchedual)).setSelection(1);
        idle();
        click(schedule, R.id.submitSchedule);

        Dialog sheet = bottomSheet();
        // the server's price: Van fare, a quarter more for the second rider, round trip (2), night (1.5)
        long price = Math.round(fare(500, 150) * 1.25 * 2 * 1.5);
        // The sheet groups thousands: 1765 × 1.25 × 2 × 1.5 = 6618.75 rounds to 6619 and shows as
        // "6,619".
        assertEquals(String.format(Locale.US, "%,d", price), text(sheet, R.id.price));
        sheet.findViewById(R.id.submitPrice).performClick();
        // Accepting the price closes the schedule screen.
        assertTrue(schedule.isFinishing());
        waitUntil(() -> shadowOf(schedule).peekNextStartedActivity() != null);
        assertEquals(Dashboard.class.getName(), shadowOf(schedule).getNextStartedActivity().getComponent().getClassName());
        // The saved price is the plain rounded number, without grouping, and the payment is stored
        // as "COD".
        assertSaved(FROM, TO, "Two way", "COD", "2030-01-15", "22:00", "" + price, "2", "VAN");
    }

    @Test
    public void scheduleNeedsBothPlacesAndSeatsForTheRiders() {
        loggedIn();
        ScheduleRequest schedule = launch(ScheduleRequest.class);
        // With no place set at all, submit is refused.
        click(schedule, R.id.submitSchedule);
        assertEquals("Please Enter All of fields", toast());
        search(schedule, R.id.place_autocomplete_clear_fragment_schedule_from, "hamra");
        // Reset so the second toast() cannot return the first refusal.
        ShadowToast.reset();
        click(schedule, R.id.submitSchedule);
        assertEquals("Please Enter All of fields", toast());

        // Submit emptied the kept "from": the places come again, this time from the favourites
        click(schedule, R.id.selectFavoruitSchedualFrom);
        // Picking row 0 fills the from box with the favourite's name, Home.
        ScheduleRequest from = (ScheduleRequest) pick(follow(schedule), 0);
        assertEquals("Home", searchBox(from, R.id.place_autocomplete_clear_fragment_schedule_from).getText().toString());
        click(from, R.id.selectFavoruitSchedualTo);
        ScheduleRequest both = (ScheduleRequest) pick(follow(from), 1);
        assertEquals("Work", searchBox(both, R.id.place_autocomplete_clear_fragment_schedule_to).getText().toString());
        type(both, R.id.setNumberOfRiders, "5"); // a Berline seats four: the server answers e_code 3
        Switch roundTrip = both.findViewById(R.id.twoAwaySwitchSchedual);
        roundTrip.setChecked(true);
        ShadowToast.reset();
        click(both, R.id.submitSchedule);
        waitToast();
        // The server's refusal is shown as a toast, the screen stays open and no price sheet
        // appears.
        assertEquals("Number of riders must be 1 to 4", toast());
        assertFalse(both.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof BottomSheetMenuDialog);

        // the failed submit emptied the kept "from": a new destination leaves the pickup to be picked again
        roundTrip.setChecked(false);
        // The destination is searched first, then the pickup again.
        search(both, R.id.place_autocomplete_clear_fragment_schedule_to, "airport");
        search(both, R.id.place_autocomplete_clear_fragment_schedule_from, "hamra");

        // Four riders, a 10:00 pickup and a one-way trip, so neither the night factor nor the
        // round-trip factor applies.
        type(both, R.id.setNumberOfRiders, "4");
        pickTime(both.findViewById(R.id.setTime), 1, 10, 0);
        click(both, R.id.submitSchedule);
        Dialog sheet = bottomSheet();
        // 1.75 is a quarter more for each of the three riders after the first: 1144 × 1.75 = 2002,
        // shown as "2,002".
        assertEquals(String.format(Locale.US, "%,d", Math.round(fare(300, 100) * 1.75)), text(sheet, R.id.price));
        // Cancelling the price closes the screen and books nothing.
        sheet.findViewById(R.id.canclPrice).performClick();
        assertTrue(both.isFinishing());
        assertTrue(new DBManager(app).selectAll().isEmpty());
    }

    @Test
    public void aDestinationWithoutAKeptPickupAsksForThePickup() {
        loggedIn();
        ScheduleRequest fresh = launch(ScheduleRequest.class);
        // A fresh screen hides the destination box until a pickup is set.
        assertTrue(fresh.getSupportFragmentManager().findFragmentById(R.id.place_autocomplete_clear_fragment_schedule_to).isHidden());
        // The favourites list opened for the destination fills only the to box, with row 1 (Work).
        ScheduleRequest to = (ScheduleRequest) pick(launch(FavoritePlaceActivity.class, new Intent()
                .putExtra("nameActivity", "ScheduleReuestTo").putExtra("To", "To")), 1);
        // With no pickup, submit is refused and the screen stays open.
        click(to, R.id.submitSchedule);
        assertEquals("Please Enter All of fields", toast());
        assertFalse(to.isFinishing());
    }

    @Test
    public void withoutALoggedInUserNothingIsBooked() {
        // scheduled: e_code 1 toasts and goes back to Dashboard
        ScheduleRequest schedule = launch(ScheduleRequest.class);
        search(schedule, R.id.place_autocomplete_clear_fragment_schedule_from, "hamra");
        search(schedule, R.id.place_autocomplete_clear_fragment_schedule_to, "airport");
        // Reset so the toast read is the reply to this submit.
        ShadowToast.reset();
        click(schedule, R.id.submitSchedule);
        waitToast();
        assertEquals("Unknown user", toast());
        assertTrue(schedule.isFinishing());
        assertEquals(Dashboard.class.getName(), shadowOf(schedule).getNextStartedActivity().getComponent().getClassName());

        // now: /requestCab2 fails and RequestTrip shows no price sheet (it shows nothing at all)
        RequestTrip trip = (RequestTrip) pick(launch(FavoritePlaceActivity.class, new Intent()
                .putExtra("nameActivity", "RequestTripSource").putExtra("source", "source")), 0);
        // The pickup comes from the favourites and the destination from search, then Done asks for
        // prices.
        click(trip, R.id.doneBtn);
        search(trip, R.id.place_autocomplete_clear_fragment_request_taxi_dest, "airport");
        click(trip, R.id.doneBtn);
        // Waits for the loading dialog to close before checking that no price sheet was shown.
        waitUntil(() -> !LoaderManager.isStartLoaderShowing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof BottomSheetMenuDialog);
        assertTrue(new DBManager(app).selectAll().isEmpty());
    }

    /** The stand-in's car-type fare for Hamra -> the airport: base + per km of the great-circle distance. */
    private static long fare(double base, double perKm) {
        // Haversine: h = sin²(Δlat/2) + cos lat1 · cos lat2 · sin²(Δlng/2), and the distance is 2
        // · 6371 km · asin(√h), about 8.44 km here.
        double dLat = Math.toRadians(TO_LAT - FROM_LAT), dLng = Math.toRadians(TO_LNG - FROM_LNG);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(FROM_LAT)) * Math.cos(Math.toRadians(TO_LAT)) * Math.pow(Math.sin(dLng / 2), 2);
        // Rounded to a whole number, as the sheets show prices: fare(1000, 120) = 1000 + 1012.4,
        // which gives 2012.
        return Math.round(base + perKm * 2 * 6371.0 * Math.asin(Math.sqrt(h)));
    }

    /** Clicks row n of the favourite places and launches the screen it opens. */
    private Activity pick(Activity favourites, int n) {
        ListView list = favourites.findViewById(R.id.listViewPlace);
        // The row view is built from the adapter so the click carries a row; position and id are
        // both n.
        list.performItemClick(list.getAdapter().getView(n, null, list), n, n);
        return follow(favourites);
    }

    /** Taps the field until its picker opens, picks 15 January 2030. */
    private static void pickDate(View field, int taps) {
        // taps is how many clicks the field needs before its picker is the latest dialog.
        for (int i = 0; i < taps; i++) field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based: 0 is January.
        picker.updateDate(2030, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void pickTime(View field, int taps, int hour, int minute) {
        for (int i = 0; i < taps; i++) field.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // hour runs 0 to 23, so 22 is 10 pm.
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void assertSaved(String from, String to, String way, String pay, String date, String time, String price,
                             String riders, String car) {
        // Exactly one trip must be stored.
        List<RequestTaxi> rows = new DBManager(app).selectAll();
        assertEquals(1, rows.size());
        RequestTaxi r = rows.get(0);
        // The fields are joined with '|' into one string, so a failure shows them all side by
        // side; the single row's request id is expected to be "1".
        assertEquals(String.join("|", from, to, way, pay, date, time, price, riders, car, "1"),
                String.join("|", r.getFrom(), r.getTo(), r.getTwo_way(), r.getPay_method(), r.getPickup_Date(),
                        r.getPickup_time(), r.getPrice(), r.getNumberOfRiders(), r.getCarType(), r.getReqId()));
        // A new trip is stored with status 0.
        assertEquals(0, r.getReqStatus());
    }
}
