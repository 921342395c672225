/*
 * Robolectric tests of an accepted ride on the home screen: heading to pickup, arriving, starting,
 * completing with a fare summary, cancelling by driver or rider, calls, directions and exiting
 * with back. acceptBooking puts booking 201 in the accepted state both at the backend and in the
 * "Report" preferences, and its btn_click value picks the step home resumes at. home() gives a GPS
 * fix and waits for the rate card. Every controller a test builds goes into screens, so tearDown
 * can destroy it. complete() feeds fixes, backdates MapActivity.startTime and confirms the
 * end-ride dialog to reach the summary.
 */
package com.talsato;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talsato.activities.CancelAcceptedRide;
import com.talsato.activities.CustomAlert;
import com.talsato.activities.Drawer_Activity;
import com.talsato.activities.Ride_Summery;
import com.talsato.fragments.MapActivity;
import com.talsato.service.TimeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Phone.Geocoding is installed as a Robolectric shadow for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.Geocoding.class)
public class RideTest {

    /**
     * Controllers built by the tests, kept so tearDown can end every one of them.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        Phone.setUp();
        Phone.signIn("1");
        // CALL_PHONE is granted, so the call button starts ACTION_CALL directly rather than asking
        // for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CALL_PHONE);
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("Report", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            // Ends each screen's lifecycle, so its listeners, services and timers stop before the
            // next test.
            screen.pause().stop().destroy();
        }
    }

    /** Booking 201 accepted as the ride request job leaves it: held by driver 1 at the backend, kept in the preferences. */
    private void acceptBooking(String step) throws Exception {
        // Here the action travels in the POST body along with the other fields, not in the query
        // string.
        HttpURLConnection c = (HttpURLConnection) new URL(Backend.root() + "process.php").openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write("action=confirm_notification&driver_id=1&driver_status=accept&user_id=51&booking_id=201".getBytes(StandardCharsets.UTF_8));
        }
        // The confirmation must answer with text containing "successfully" before the preferences
        // are filled.
        assertTrue(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("successfully"));
        // commit() writes synchronously, so home reads these values when it is created. btn_click
        // holds the ride step home should resume at, and "" means before navigation.
        prefs.edit().putString("user_name", "Alice Rider").putString("user_id", "51").putString("user_contact", "+12015550188")
                .putString("user_email", "alice@example.com").putString("user_source_address", "Newark Penn Station, Newark")
                .putString("user_destination_address", "Newark Liberty Airport, Newark")
                .putString("user_source_lat", "40.7347").putString("user_source_lng", "-74.1644")
                .putString("booking", "accept").putString("booking_id", "201").putString("btn_click", step).commit();
    }

    /** Home with a GPS fix, once the rate card is in. */
    private Drawer_Activity home() {
        // The fix comes before the screen is built, so home starts with a location; here that is
        // latitude 40.73, which startRide stores as start_lat.
        Phone.fix(40.7300, -74.1700);
        ActivityController<Drawer_Activity> screen = Robolectric.buildActivity(Drawer_Activity.class).setup();
        screens.add(screen);
        // A non-empty per_min_charge means the rate-card reply has been stored.
        Phone.waitFor(() -> !prefs.getString("per_min_charge", "").isEmpty());
        return screen.get();
    }

    private static String booking(String key) {
        // A missing key reads as "", so status checks can wait on keys the backend has not set
        // yet.
        JsonElement v = Backend.data.getAsJsonArray("requests").get(0).getAsJsonObject().get(key);
        return v == null ? "" : v.getAsString();
    }

    private static String driver(String key) {
        // Unlike booking(...), a missing key throws here, so this helper suits only keys the
        // driver record already has.
        return Backend.data.getAsJsonArray("drivers").get(0).getAsJsonObject().get(key).getAsString();
    }

    private static List<String> texts(Activity a) {
        return Phone.texts(a.getWindow().getDecorView());
    }

    private static void yes() {
        // Presses the positive button of the latest alert, then idles, so work the click posts to
        // the main looper runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void startRide(Drawer_Activity home) {
        home.findViewById(R.id.start_ride).performClick();
        // Waits for both records, because starting updates the driver and the booking separately.
        Phone.waitFor(() -> driver("ride_status").equals("onway") && booking("ride_status").equals("start_ride"));
    }

    /** Drive through the points, let the minutes pass, complete: the summary screen. */
    private static Activity complete(Drawer_Activity home, long minutes, double... lats) {
        for (double lat : lats) {
            // All fixes share one longitude, so the distance grows with latitude alone. For
            // example, 40.7300 to 40.7525 is 0.0225 degrees, about 2.50 km.
            Phone.fix(lat, -74.1700);
        }
        // Backdates the start by the minutes plus 30 s. For example, minutes = 10 gives 630000 ms
        // ago, which reads as 00:10:30 and stays inside the tenth minute.
        MapActivity.startTime = System.currentTimeMillis() - (minutes * 60 + 30) * 1000;
        // Lets one second of scheduled work run before the ride is ended.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        home.findViewById(R.id.end_ride).performClick();
        yes();
        Phone.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Activity summary = Phone.next(home);
        assertTrue(summary instanceof Ride_Summery);
        return summary;
    }

    private static List<String> summaryTexts() {
        // The summary is the latest dialog shown.
        return Phone.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void rideFromPickupToSummaryAndBackHome() throws Exception {
        acceptBooking("");
        Drawer_Activity home = home();
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.frm_home).getChildFragmentManager()
                .findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Idles so the map callback fills map[0] before navigation is pressed.
        ShadowLooper.idleMainLooper();

        home.findViewById(R.id.frame_navigation).performClick();
        Phone.waitFor(() -> !map[0].getPolylines().isEmpty());
        // Navigating puts a marker at the booking's pickup coordinates and draws a two-point
        // route.
        assertEquals("40.7347,-74.1644", map[0].getMarkers().get(0).getPosition().latitude + "," + map[0].getMarkers().get(0).getPosition().longitude);
        assertEquals(2, map[0].getPolylines().get(0).getPoints().size());
        assertTrue(texts(home).containsAll(List.of("Arrived", "Cancel booking", "Newark Penn Station, Newark")));

        home.findViewById(R.id.btn_arrive).performClick();
        Phone.waitFor(() -> booking("ride_status").equals("arrived"));
        assertTrue(texts(home).contains("Start ride"));

        startRide(home);
        assertEquals("start_ride", booking("ride_status"));
        assertEquals("40.73", prefs.getString("start_lat", ""));
        List<String> services = new ArrayList<>();
        // Drains every started service intent, so the check below does not depend on start order.
        for (Intent i; (i = shadowOf(home).getNextStartedService()) != null; ) {
            services.add(i.getComponent().getClassName());
        }
        assertTrue(services.containsAll(List.of(LocationService.class.getName(), TimeService.class.getName())));
        // One service is bound during the ride; after completion none are, so completing unbinds
        // it.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        assertTrue(texts(home).containsAll(List.of("Drop-off", "Newark Liberty Airport, Newark", "Complete ride")));

        Activity summaryScreen = complete(home, 10, 40.7310, 40.7525);
        List<String> summary = summaryTexts();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        assertEquals("end_ride", booking("ride_status"));
        assertEquals("done", booking("status"));
        // The summary begins with its title, the total and the Date label.
        assertEquals(List.of("Ride summary", "83", "Date"), summary.subList(0, 3));
        assertEquals("2.50 KM", summary.get(summary.indexOf("Distance") + 1));
        assertTrue(summary.get(summary.indexOf("Travel time") + 1).startsWith("00:10:"));
        // The expected values fit base 50 plus 12 per km beyond the first, and 1.5 per minute: 50
        // + 12 × 1.5 = 68, 10 × 1.5 = 15.0, and 68 + 15 = 83.
        assertEquals("68", summary.get(summary.indexOf("Base fare") + 1));
        assertEquals("15.0", summary.get(summary.indexOf("Time charge") + 1));
        assertEquals("83", summary.get(summary.indexOf("Total fare") + 1));
        assertTrue(summary.containsAll(List.of("Newark Penn Station, Newark", "Newark Liberty Airport, Newark")));
        JsonObject trip = null;
        // The trip saved for booking 201 must carry the same total, and the driver is free again.
        for (JsonElement t : Backend.data.getAsJsonArray("trips")) {
            if (t.getAsJsonObject().get("booking_id").getAsString().equals("201")) trip = t.getAsJsonObject();
        }
        assertNotNull(trip);
        assertEquals("83", trip.get("total_paid_amount").getAsString());
        assertEquals("free", driver("ride_status"));

        // Collecting returns to a home with no booking left over from this rider.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_collect).performClick();
        Activity after = Phone.next(summaryScreen);
        assertTrue(texts(after).contains("No booking yet"));
        assertFalse(texts(after).contains("Alice Rider"));
    }

    @Test
    public void withoutBookingNavigateAndCallWait() {
        // With no booking, navigate and call only toast, and no call is started.
        Drawer_Activity home = home();
        home.findViewById(R.id.frame_navigation).performClick();
        assertEquals("Waiting for a booking", ShadowToast.getTextOfLatestToast());
        assertEquals("Waiting for a booking", ((TextView) home.findViewById(R.id.txtv_pickup_address)).getText().toString());
        assertTrue(texts(home).contains("Go to pickup"));
        home.findViewById(R.id.ll_call).performClick();
        assertEquals("Waiting for a booking", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void fareUnderOneKmIsBaseFareAndMinutes() throws Exception {
        acceptBooking("arrive");
        Drawer_Activity home = home();
        startRide(home);
        complete(home, 4, 40.7345);
        List<String> summary = summaryTexts();
        // 40.7300 to 40.7345 is about 0.50 km, under one km, so the fare is the base 50 plus 4 ×
        // 1.5 = 6.0, for 56.
        assertEquals("0.50 KM", summary.get(summary.indexOf("Distance") + 1));
        assertEquals("50", summary.get(summary.indexOf("Base fare") + 1));
        assertEquals("6.0", summary.get(summary.indexOf("Time charge") + 1));
        assertEquals("56", summary.get(summary.indexOf("Total fare") + 1));
    }

    @Test
    @Config(qualifiers = "es")
    public void tripOnASpanishPhoneIsDatedAsTheServerReadsIt() throws Exception {
        acceptBooking("arrive");
        Drawer_Activity home = home();
        startRide(home);
        complete(home, 4, 40.7345);
        String date = "";
        for (JsonElement t : Backend.data.getAsJsonArray("trips")) {
            if (t.getAsJsonObject().get("booking_id").getAsString().equals("201")) date = t.getAsJsonObject().get("date").getAsString();
        }
        assertEquals(new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(new Date()), date);
    }

    @Test
    public void startAndCompleteRideBeforeAnyGpsFix() throws Exception {
        acceptBooking("arrive");
        // Built without Phone.fix, so no location is known when the ride starts.
        ActivityController<Drawer_Activity> screen = Robolectric.buildActivity(Drawer_Activity.class).setup();
        screens.add(screen);
        Phone.waitFor(() -> !prefs.getString("per_min_charge", "").isEmpty());
        startRide(screen.get());
        // With no fix, the start is recorded as 0.0, and completing with no fixes still ends the
        // ride.
        assertEquals("0.0", prefs.getString("start_lat", ""));
        complete(screen.get(), 4);
        assertEquals("end_ride", booking("ride_status"));
    }

    @Test
    public void cancelAcceptedRideFromHome() throws Exception {
        // Step "navigate" resumes with the cancel button shown. Confirming opens the reason
        // screen, and sending the second reason sets status "cancle" with that radio text as the
        // reason.
        acceptBooking("navigate");
        Drawer_Activity home = home();
        home.findViewById(R.id.btn_booking_cancel).performClick();
        yes();
        Activity cancel = Phone.next(home);
        assertTrue(cancel instanceof CancelAcceptedRide);
        Dialog reasons = ShadowDialog.getLatestDialog();
        reasons.findViewById(R.id.radio2_accept).performClick();
        reasons.findViewById(R.id.button2_accept).performClick();
        Phone.waitFor(() -> booking("status").equals("cancle"));
        assertEquals(((TextView) reasons.findViewById(R.id.radio2_accept)).getText().toString(), booking("reason"));
        assertEquals("free", driver("ride_status"));
        Dialog sent = ShadowDialog.getLatestDialog();
        assertTrue(Phone.texts(sent.getWindow().getDecorView()).contains("The ride has been cancelled."));
        // Dismissing the confirmation returns to a home with no booking.
        sent.findViewById(R.id.txt_cancel_alert).performClick();
        Activity after = Phone.next(cancel);
        assertTrue(after instanceof Drawer_Activity);
        assertTrue(texts(after).contains("No booking yet"));
    }

    @Test
    public void cancelAcceptedRideTheServerCannotTakeLetsTheDriverTryAgain() throws Exception {
        acceptBooking("navigate");
        Drawer_Activity home = home();
        home.findViewById(R.id.btn_booking_cancel).performClick();
        yes();
        Phone.next(home);
        Dialog reasons = ShadowDialog.getLatestDialog();
        // Removing "requests" makes the send fail. The spinner closes, the toast shows, and the
        // reasons dialog stays up so pressing send again after the restore succeeds.
        JsonElement requests = Backend.data.remove("requests");
        reasons.findViewById(R.id.button2_accept).performClick();
        Dialog spinner = ShadowDialog.getLatestDialog();
        Phone.waitFor(() -> !spinner.isShowing());
        assertEquals("No internet connection. Please check your network.", ShadowToast.getTextOfLatestToast());
        assertTrue(reasons.isShowing());
        Backend.data.add("requests", requests);
        reasons.findViewById(R.id.button2_accept).performClick();
        Phone.waitFor(() -> booking("status").equals("cancle"));
    }

    @Test
    public void riderCancelsRide() throws Exception {
        acceptBooking("navigate");
        // The driver is marked busy, so the rider's cancel has a ride to clear.
        Backend.data.getAsJsonArray("drivers").get(0).getAsJsonObject().addProperty("ride_status", "busy");
        Drawer_Activity home = home();
        // the rider's cancel, as the rider app leaves the request at the backend
        Backend.data.getAsJsonArray("requests").get(0).getAsJsonObject().addProperty("status", "cancle");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "User Cancel Ride"));
        ShadowLooper.idleMainLooper();
        // The cancel push passes through BlankActivity to a fresh home, which shows the
        // passenger-cancelled dialog and cleared preferences.
        Activity blank = Phone.next(home);
        assertTrue(blank instanceof BlankActivity);
        Activity after = Phone.next(blank);
        assertTrue(after instanceof Drawer_Activity);
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && Phone.texts(d.getWindow().getDecorView()).contains("The passenger has cancelled the ride.")));
        assertTrue(texts(after).contains("No booking yet"));
        assertEquals("", prefs.getString("user_contact", ""));
        // The backend frees the driver and empties its booking field.
        Phone.waitFor(() -> driver("ride_status").equals("free") && driver("booking").isEmpty());

        // the next rider's request is the one the next push opens
        Backend.data.getAsJsonArray("requests").add(new JsonParser().parse("{\"id\": \"202\", \"user_id\": \"55\", \"driver_id\": \"1\","
                + " \"rider_name\": \"Eve Rider\", \"source_add\": \"Newark City Hall, Newark\", \"status\": \"request\"}"));
        // The sound source is registered here, since this class's setUp does not add it and the
        // request screen plays it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.talsato/" + R.raw.sound),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "Driver Notification"));
        ShadowLooper.idleMainLooper();
        Activity alert = Phone.next(after);
        assertTrue(alert instanceof CustomAlert);
        Dialog request = ShadowDialog.getLatestDialog();
        Phone.waitFor(() -> Phone.texts(request.getWindow().getDecorView()).contains("Eve Rider"));
        request.findViewById(R.id.button_accept).performClick();
        // Accepting the new request makes 202 the driver's booking.
        Phone.waitFor(() -> driver("booking").equals("202"));
    }

    @Test
    public void callsDirectionsAndBackTwice() throws Exception {
        // Step "start_ride" resumes with Directions and Complete ride shown. Call dials the stored
        // contact, and emergency dials its fixed number.
        acceptBooking("start_ride");
        Drawer_Activity home = home();
        assertTrue(texts(home).containsAll(List.of("Directions", "Complete ride")));
        home.findViewById(R.id.ll_call).performClick();
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+12015550188", call.getDataString());
        home.findViewById(R.id.frame_emergency).performClick();
        assertEquals("tel:911", shadowOf(home).getNextStartedActivity().getDataString());
        // Directions ask for confirmation, then open navigation to the drop-off address, aimed at
        // the Google Maps package.
        home.findViewById(R.id.frame_direction).performClick();
        yes();
        Intent nav = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, nav.getAction());
        assertEquals("google.navigation:q=Newark Liberty Airport, Newark", nav.getData().toString());
        assertEquals("com.google.android.apps.maps", nav.getPackage());

        // The first back only shows a toast; the second finishes home.
        home.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
