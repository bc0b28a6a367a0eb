/*
 * Covers the history list, payment-method reports, stored cards and corporate accounts, and
 * favourite places with their picker uses. Rows are written straight through the app's DBManager,
 * DBManagerPayment and DBMangerPlace classes. A screen is then opened either from the Dashboard
 * drawer (fromDrawer, which also logs in and sets a fix) or launched directly. Lists are compared
 * by rendering each adapter row into joined text, and taps go through performItemClick.
 * Server-backed steps, such as fetching corporate accounts, use waitUntil from AppTest, while
 * purely local steps only idle the looper.
 */
package com.quatatra.grabcab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.braintreepayments.cardform.view.CardForm;
import com.google.android.material.navigation.NavigationView;
import com.quatatra.grabcab.Utils.DBManager;
import com.quatatra.grabcab.Utils.DBManagerPayment;
import com.quatatra.grabcab.Utils.DBMangerPlace;
import com.quatatra.grabcab.Utils.FavoritePlace;
import com.quatatra.grabcab.model.RequestTaxi;
import com.quatatra.grabcab.view.AddFavoritePlaces;
import com.quatatra.grabcab.view.AddPaymentMethod;
import com.quatatra.grabcab.view.FavoritePlaceActivity;
import com.quatatra.grabcab.view.GetCabsAround;
import com.quatatra.grabcab.view.History;
import com.quatatra.grabcab.view.Payment;
import com.quatatra.grabcab.view.Reporting;
import com.quatatra.grabcab.view.RequestTrip;
import com.quatatra.grabcab.view.ScheduleRequest;
import com.quatatra.grabcab.view.ShowMoreInformationRequest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** History, reports, payment methods and favourite places. */
public class HistoryPaymentPlacesTest extends AppTest {
    // ------------------------------------------------------------------ helpers

    /** Opens the drawer item of the Dashboard and returns the screen it starts. */
    private Activity fromDrawer(int item) {
        // The drawer screens expect a logged-in user and a known position, as the Dashboard needs
        // both when it starts.
        loggedIn();
        location(33.5731, -7.5898);
        Dashboard dashboard = launch(Dashboard.class);
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
        return follow(dashboard);
    }

    /** A request saved as the trip screens save it (DBManager.insert). */
    private void saved(String date, String payMethod, String price) {
        DBManager db = new DBManager(app);
        db.open();
        // The request id is "R" followed by the price, so a row tapped in a list can be matched to
        // the request saved here; the last three fields are null.
        db.insert("lat/lng: (33.5731,-7.5898)", "lat/lng: (33.605,-7.61)", "One way", payMethod, date, "10:30",
                price, "1", "BER", "R" + price, null, null, null);
        db.close();
    }

    private static List<String> rows(Activity a, int listId) {
        ListView list = a.findViewById(listId);
        java.util.ArrayList<String> out = new java.util.ArrayList<>();
        // Each row is built fresh from the adapter, so the text reflects what the adapter would
        // show even for rows not on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(texts(list.getAdapter().getView(i, null, list)));
        return out;
    }

    private static String texts(View v) {
        // A TextView gives its text alone; a group joins its children's text, each followed by
        // "|", so a card row reads as name, masked number and a trailing bar.
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i))).append('|');
        return sb.toString();
    }

    private static void tapRow(Activity a, int listId, int n) {
        ListView list = a.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(n, null, list), n, n);
        idle();
    }

    private static void pickDate(Activity a, int field, int y, int m, int d) {
        click(a, field);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // m is 1-based for readability, while DatePicker months start at 0.
        dialog.updateDate(y, m - 1, d);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private String lastToast() {
        String t = toast();
        // Resetting the toast keeps a later check from seeing this toast again.
        ShadowToast.reset();
        return t;
    }

    private static String ymd(Calendar c) {
        // Produces zero-padded year-month-day, the form the preset tests save their rows in.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(c.getTime());
    }

    // ------------------------------------------------------------------ 1. history

    @Test
    public void historyListsSavedRequestsAndOpensOne() {
        saved("2024-03-05", "Cash", "1500.0");
        saved("2024-03-20", "CC(Visa,4111111111111111,123,12/2030)", "2750.0");
        Activity history = fromDrawer(R.id.history);
        assertTrue(history instanceof History);
        List<String> rows = rows(history, R.id.list_view_request);
        assertEquals(2, rows.size());
        // The From and To values are the latitude and longitude taken from the stored "lat/lng:
        // (...)" text.
        assertTrue(rows.get(0), rows.get(0).contains("From: 33.5731, -7.5898") && rows.get(0).contains("To: 33.605, -7.61")
                && rows.get(0).contains("Date: 2024-03-05") && rows.get(0).contains("Price: 1500.0"));

        // Row 1 is the second request saved, so its id must be "R2750.0".
        tapRow(history, R.id.list_view_request, 1);
        Intent next = shadowOf(history).peekNextStartedActivity();
        RequestTaxi shown = next.getParcelableExtra("showInformation");
        assertEquals("R2750.0", shown.getReqId());
        Activity info = follow(history);
        assertTrue(info instanceof ShowMoreInformationRequest);
        assertEquals("2024-03-20", text(info, R.id.infoDate));
        assertEquals("2750.0", text(info, R.id.infoPrice));
    }

    // ------------------------------------------------------------------ 2. reporting

    @Test
    public void reportOfPickedDatesTotalsEachPaymentMethod() {
        // Five rows fall within the picked month, one falls in the month after and one in the
        // month before; the last two must be left out of the report.
        saved("2024-03-05", "Cash", "1000");
        saved("2024-03-09", "Cash", "500.5");
        saved("2024-03-20", "CC(Visa,4111111111111111,123,12/2030)", "2000");
        saved("2024-03-21", "CC(Visa,4111111111111111,123,12/2030)", "1500");
        saved("2024-03-31", "OnAccount(101,Atlas Logistics)", "4000");
        saved("2024-04-01", "Cash", "9000");
        saved("2024-02-29", "Cash", "7000");
        Activity report = fromDrawer(R.id.nav_report);
        assertTrue(report instanceof Reporting);

        // With no dates and no preset picked, the report is refused and the trip count stays
        // hidden.
        click(report, R.id.requestReport);
        assertEquals(app.getString(R.string.please_select_type_of_report), lastToast());
        assertEquals(View.GONE, report.findViewById(R.id.txtNumbetTrips).getVisibility());

        pickDate(report, R.id.dateFrom, 2024, 3, 1);
        pickDate(report, R.id.dateTo, 2024, 3, 31);
        assertEquals("2024-03-01", text(report, R.id.dateFrom));
        click(report, R.id.requestReport);
        // Cash is 1000 + 500.5, which is shown as 1,500 with no fraction. Both card rows share one
        // payment string and are summed to 3,500. The total is 1500.5 + 3500 + 4000, which is
        // shown as 9,000.
        assertEquals("5", text(report, R.id.numberOfTrip));
        assertEquals("1,500LBP", text(report, R.id.cash));
        assertEquals("\nCC(Visa,4111111111111111,123,12/2030) : 3,500 LBP\nOnAccount(101,Atlas Logistics) : 4,000 LBP",
                text(report, R.id.creditCard));
        assertEquals("9,000LBP", text(report, R.id.totalMoney));
        assertEquals(View.VISIBLE, report.findViewById(R.id.txtNumbetTrips).getVisibility());
    }

    @Test
    public void presetsReportTheirMonthsAndWeeks() {
        Calendar c = Calendar.getInstance();
        // The 15th exists in every month, so moving back a month never changes the day; the prices
        // 100, 200 and 400 each mark a single month.
        c.set(Calendar.DAY_OF_MONTH, 15);
        saved(ymd(c), "Cash", "100");
        c.add(Calendar.MONTH, -1);
        saved(ymd(c), "Cash", "200");
        c.add(Calendar.MONTH, -1);
        saved(ymd(c), "Cash", "400");
        Calendar week = Calendar.getInstance();
        // Three days after the first day of the week is still this week. Going back 7 and then 14
        // days from today lands in the previous week and the one before it, whatever today is.
        week.set(Calendar.DAY_OF_WEEK, week.getFirstDayOfWeek());
        week.add(Calendar.DAY_OF_MONTH, 3);
        saved(ymd(week), "OnAccount(1,ThisWeek)", "10");
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -7);
        saved(ymd(day), "OnAccount(2,LastWeek)", "20");
        day.add(Calendar.DAY_OF_MONTH, -7);
        saved(ymd(day), "OnAccount(3,WeekBefore)", "40");
        Activity report = launch(Reporting.class);

        click(report, R.id.thisMonth);
        // The preset writes its start with no leading zero on the month and day 01.
        assertTrue(text(report, R.id.dateFrom), text(report, R.id.dateFrom).matches("\\d{4}-[1-9]\\d?-01"));
        assertEquals("100LBP", text(report, R.id.cash));
        click(report, R.id.lastMonth);
        assertEquals("200LBP", text(report, R.id.cash));
        click(report, R.id.theMonthBefore);
        assertEquals("400LBP", text(report, R.id.cash));
        click(report, R.id.thisWeek);
        Calendar first = Calendar.getInstance();
        first.set(Calendar.DAY_OF_WEEK, first.getFirstDayOfWeek());
        // The week presets use an unpadded month and a padded day, and they span seven days from
        // the locale's first day of the week.
        assertEquals(new SimpleDateFormat("yyyy-M-dd").format(first.getTime()), text(report, R.id.dateFrom));
        first.add(Calendar.DAY_OF_MONTH, 6);
        assertEquals(new SimpleDateFormat("yyyy-M-dd").format(first.getTime()), text(report, R.id.dateTo));
        assertTrue(text(report, R.id.creditCard).contains("OnAccount(1,ThisWeek) : 10 LBP"));
        click(report, R.id.lastWeek);
        assertTrue(text(report, R.id.creditCard).contains("OnAccount(2,LastWeek) : 20 LBP"));
        click(report, R.id.theWeekBefore);
        assertTrue(text(report, R.id.creditCard).contains("OnAccount(3,WeekBefore) : 40 LBP"));
    }

    @Test
    public void dateRangeComparesPaddedAndUnpaddedMonths() {
        // Prices are powers of two, so each expected list tells exactly which rows fell within the
        // range. One row stores an unpadded month, and one stores an empty date.
        saved("2024-08-31", "Cash", "1");
        saved("2024-09-01", "Cash", "2");
        saved("2024-9-15", "Cash", "4");
        saved("2024-10-02", "Cash", "8");
        saved("2024-10-31", "Cash", "16");
        saved("2024-11-01", "Cash", "32");
        saved("", "Cash", "64");
        DBManager db = new DBManager(app);
        // Bounds with and without a zero-padded month must select the same rows, so the padded and
        // unpadded stored forms compare as equal dates.
        assertEquals("[2, 4, 8, 16]", prices(db.selectWhereSelectDate("2024-9-01", "2024-10-31")));
        assertEquals("[2, 4, 8, 16]", prices(db.selectWhereSelectDate("2024-09-01", "2024-10-31")));
        assertEquals("[4, 8]", prices(db.selectWhereSelectDate("2024-9-2", "2024-10-30")));
        // An empty end bound leaves the range open, so only the last two dated rows match.
        assertEquals("[16, 32]", prices(db.selectWhereSelectDate("2024-10-3", "")));
    }

    private static String prices(List<RequestTaxi> list) {
        java.util.ArrayList<String> p = new java.util.ArrayList<>();
        for (RequestTaxi r : list) p.add(r.getPrice());
        return p.toString();
    }

    // ------------------------------------------------------------------ 3. payment methods

    @Test
    public void paymentListsCardsAndCorporateAccounts() {
        new DBManagerPayment(app).insertToPayment("4111111111111111", "12/2030", "123", "My Visa");
        Activity payment = fromDrawer(R.id.payment);
        assertTrue(payment instanceof Payment);
        // Only the locally stored card is listed before corporate accounts are fetched.
        assertEquals(1, rows(payment, R.id.listViewPayment).size());

        click(payment, R.id.checkCorporateAccounts);
        // The server adds two corporate accounts after the card, so the list must reach three
        // rows.
        waitUntil(() -> rows(payment, R.id.listViewPayment).size() == 3);
        List<String> rows = rows(payment, R.id.listViewPayment);
        // The card is shown under its label, masked except for its last four digits.
        assertTrue(rows.get(0), rows.get(0).startsWith("My Visa|**** **** **** 1111"));
        assertTrue(rows.toString(), rows.get(1).startsWith("Casablanca Events") && rows.get(2).startsWith("Atlas Logistics"));
    }

    @Test
    public void corporateAccountsOfAnUnknownDeviceAreRefused() {
        // No user is logged in, so the server refuses the request; the screen shows the server's
        // message and lists nothing.
        Activity payment = launch(Payment.class);
        click(payment, R.id.checkCorporateAccounts);
        waitToast();
        assertEquals("An error occured with the message: Unknown user", toast());
        assertEquals(0, rows(payment, R.id.listViewPayment).size());
    }

    // ------------------------------------------------------------------ 4. add a card

    private static void card(Activity a, String name, String number, String expiry, String cvv) {
        // Every field is set each time, so a reused screen keeps nothing from an earlier case.
        type(a, R.id.cardName, name);
        CardForm form = a.findViewById(R.id.card_form);
        form.getCardEditText().setText(number);
        form.getExpirationDateEditText().setText(expiry);
        form.getCvvEditText().setText(cvv);
    }

    @Test
    public void addedCardIsSavedAndListed() {
        Activity payment = launch(Payment.class);
        click(payment, R.id.addPaymentMethod);
        Activity add = follow(payment);
        assertTrue(add instanceof AddPaymentMethod);
        // The expiry is typed as four digits and is stored as month/year.
        card(add, "Work card", "4111111111111111", "1230", "123");
        click(add, R.id.addCridetCard);
        assertEquals(app.getString(R.string.add_payment_method_successful), toast());
        assertTrue(add.isFinishing());
        com.quatatra.grabcab.Utils.Payment saved = new DBManagerPayment(app).selectAllPaymentMethod().get(0);
        assertEquals("4111111111111111 12/30 123", saved.getCardNumber() + " " + saved.getDateExp() + " " + saved.getCcv());
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("PAYMENT.DB").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor row = db.rawQuery("SELECT card_number, ccv FROM PAYMENTMETHOD", null)) {
            assertTrue(row.moveToFirst());
            // The raw table must not hold the number or the CVV in plain text, while
            // DBManagerPayment above returns them decrypted.
            assertFalse(row.getString(0).contains("4111") || row.getString(1).equals("123"));   // kept encrypted
        }
        // After saving, the add screen starts the payment list, which shows the new card masked.
        Activity list = follow(add);
        assertEquals("Work card|**** **** **** 1111|", rows(list, R.id.listViewPayment).get(0));
    }

    @Test
    public void incompleteCardIsNotSaved() {
        Activity add = launch(AddPaymentMethod.class);
        // Each of the first four cases leaves one field empty; the last has every field filled but
        // a number that the card form rejects.
        String[][] cases = {{"", "4111111111111111", "1230", "123"}, {"Card", "", "1230", "123"},
                {"Card", "4111111111111111", "", "123"}, {"Card", "4111111111111111", "1230", ""},
                {"Card", "4111111111111112", "1230", "123"}};   // the last one is no card number
        for (String[] c : cases) {
            card(add, c[0], c[1], c[2], c[3]);
            click(add, R.id.addCridetCard);
            assertEquals(java.util.Arrays.toString(c), app.getString(R.string.please_enter_all_of_fields), lastToast());
        }
        assertFalse(add.isFinishing());
        // The screen stays open, and no case may have written a row.
        assertTrue(new DBManagerPayment(app).selectAllPaymentMethod().isEmpty());
    }

    // ------------------------------------------------------------------ 5. favourite places

    private void savedPlace(String label, String google, String lat, String lng) {
        new DBMangerPlace(app).insertToPlace(label, google, lat, lng);
    }

    @Test
    public void favouritePlacesAreListedAndPickedForASchedule() {
        savedPlace("Home", "Hamra Street", "33.8966", "35.4823");
        savedPlace("Work", "Gemmayzeh", "33.8951", "35.5149");
        Activity places = fromDrawer(R.id.addLocation);
        assertTrue(places instanceof FavoritePlaceActivity);
        // The list shows each place's label and its map name.
        assertEquals("[Home|Hamra Street|, Work|Gemmayzeh|]", rows(places, R.id.listViewPlace).toString());
        tapRow(places, R.id.listViewPlace, 0);
        // Opened from the drawer without nameActivity, the list is not a picker, so a tap starts
        // nothing.
        assertNull("not opened as a picker", shadowOf(places).getNextStartedActivity());

        loggedIn();
        Activity schedule = launch(ScheduleRequest.class);
        // This button opens the place list as a picker for the schedule's start point.
        click(schedule, R.id.selectFavoruitSchedualFrom);
        Activity picker = follow(schedule);
        tapRow(picker, R.id.listViewPlace, 1);
        Activity back = follow(picker);
        assertTrue(back instanceof ScheduleRequest);
        assertEquals("Work", text(back, R.id.places_autocomplete_search_input));
        // The picked label is both shown in the schedule's search box and kept in the
        // locationFromInformation preferences.
        assertEquals("Work", app.getSharedPreferences("locationFromInformation", 0).getString("namePlace", null));
    }

    @Test
    public void pickedPlaceGoesToTheScreenThatAsked() {
        savedPlace("Home", "Hamra Street", "33.8966", "35.4823");
        // Each row holds the nameActivity value, an extra key and its value, the screen expected
        // to open, and the key under which the picked place must arrive.
        String[][] callers = {
                {"ScheduleReuestTo", "To", "To", ScheduleRequest.class.getName(), "showInformationPlaceTo"},
                {"RequestTripSource", "source", "source", RequestTrip.class.getName(), "showInformationPlaceSource"},
                {"RequestTripDest", "dest", "dest", RequestTrip.class.getName(), "showInformationPlaceDest"},
                {"GetCabsAround", "x", "x", GetCabsAround.class.getName(), "showInformationPlace"}};
        for (String[] c : callers) {
            Activity places = launch(FavoritePlaceActivity.class,
                    new Intent().putExtra("nameActivity", c[0]).putExtra(c[1], c[2]));
            tapRow(places, R.id.listViewPlace, 0);
            Intent next = shadowOf(places).getNextStartedActivity();
            assertEquals(c[3], next.getComponent().getClassName());
            FavoritePlace p = next.getParcelableExtra(c[4]);
            // The place must arrive whole, with its label and both coordinates as stored.
            assertEquals("Home 33.8966 35.4823", p.getNameFavorite() + " " + p.getLoc_x_place() + " " + p.getLoc_y_place());
        }
    }

    // ------------------------------------------------------------------ 6. add a favourite place

    private Activity addPlaceScreen() {
        Activity places = launch(FavoritePlaceActivity.class);
        click(places, R.id.addFavoritePlace);
        Activity add = follow(places);
        assertTrue(add instanceof AddFavoritePlaces);
        return add;
    }

    @Test
    public void placeFoundBySearchIsSavedAndListed() {
        DeviceGeocoder.know("Hamra Street", 33.8966, 35.4823);
        // The device fix is away from the searched place, so the camera check below shows that the
        // map moves to the pick.
        location(33.8938, 35.5018);
        Activity add = addPlaceScreen();
        // The lowercase query still matches because the geocoder compares case-insensitively; the
        // label is filled in with the found name.
        search(add, R.id.place_autocomplete_clear_fragment_schedule_favorite_place, "hamra");
        assertEquals("Hamra Street", text(add, R.id.addNameFavoritePlace));
        assertTrue(map(add), map(add).startsWith("camera lat/lng: (33.8966,35.4823)"));   // the map stays on the pick
        // The user's label replaces the found name, while the name from the map is kept as the
        // place's second field.
        type(add, R.id.addNameFavoritePlace, "Gym");
        click(add, R.id.AddPlaceFavoriteBtn);
        assertEquals(app.getString(R.string.add_favorite_place_successful), toast());
        Activity list = follow(add);
        assertEquals("[Gym|Hamra Street|]", rows(list, R.id.listViewPlace).toString());
        FavoritePlace p = new DBMangerPlace(app).selectAllFavoritePlace().get(0);
        assertEquals("33.8966 35.4823", p.getLoc_x_place() + " " + p.getLoc_y_place());
    }

    @Test
    public void placeTappedOnTheMapIsSavedWithTheGeocodedName() {
        DeviceGeocoder.know("Corniche Beirut", 33.9010, 35.4780);
        location(33.9010, 35.4780);
        Activity add = addPlaceScreen();
        click(add, R.id.addNameFavoritePlace);
        // Tapping the label field opens a popup of preset labels; choosing item 0 gives the "Home"
        // label asserted below.
        ListView choices = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        choices.performItemClick(null, 0, 0);
        // The view with id 1 inside the map fragment takes the tap. The tapped point is the device
        // fix, and the geocoder answers it with the nearest known name.
        add.findViewById(R.id.mapFavouritPlace).findViewById(1).performClick();
        idle();
        click(add, R.id.AddPlaceFavoriteBtn);
        assertEquals(app.getString(R.string.add_favorite_place_successful), toast());
        FavoritePlace p = new DBMangerPlace(app).selectAllFavoritePlace().get(0);
        // The coordinates come back as their shortest decimal form, so 33.9010 reads as 33.901.
        assertEquals("Home Corniche Beirut 33.901 35.478",
                p.getNameFavorite() + " " + p.getNameOnGoogleMap() + " " + p.getLoc_x_place() + " " + p.getLoc_y_place());
    }

    @Test
    public void placeNeedsALabelAndAPick() {
        DeviceGeocoder.know("Corniche Beirut", 33.9010, 35.4780);
        location(33.9010, 35.4780);
        Activity add = addPlaceScreen();
        type(add, R.id.addNameFavoritePlace, "Home");
        // A label alone is refused because no place has been picked yet.
        click(add, R.id.AddPlaceFavoriteBtn);
        assertEquals("no place", app.getString(R.string.please_enter_all_of_fields), lastToast());
        type(add, R.id.addNameFavoritePlace, "");
        add.findViewById(R.id.mapFavouritPlace).findViewById(1).performClick();
        idle();
        // The map tap may show its own toast, so it is cleared to make the next check read only
        // the save's answer.
        ShadowToast.reset();
        click(add, R.id.AddPlaceFavoriteBtn);
        assertEquals("no label", app.getString(R.string.please_enter_all_of_fields), lastToast());

        // The place is picked again with a label, but the geocoder's only match has no feature
        // name, so the save must still be refused.
        DeviceGeocoder.KNOWN.clear();   // the geocoder's match there has no name
        Address nameless = new Address(Locale.getDefault());
        nameless.setLatitude(33.9010);
        nameless.setLongitude(35.4780);
        DeviceGeocoder.KNOWN.add(nameless);
        type(add, R.id.addNameFavoritePlace, "Home");
        add.findViewById(R.id.mapFavouritPlace).findViewById(1).performClick();
        idle();
        click(add, R.id.AddPlaceFavoriteBtn);
        assertEquals("nameless pick", app.getString(R.string.please_enter_all_of_fields), lastToast());
        // None of the three refusals may write a place or close the screen.
        assertTrue(new DBMangerPlace(app).selectAllFavoritePlace().isEmpty());
        assertFalse(add.isFinishing());
    }
}
