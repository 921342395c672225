/*
 * Robolectric tests of a driver app's home screen and its push-opened request screen, run against
 * the backend served at Backend.root(). Each test starts from Phone.setUp, location permissions, a
 * registered sound and a sign-in as driver 1. Tests then check the effects in the "Report"
 * preferences, in Backend.data's drivers and requests arrays, and in toasts, dialogs and started
 * activities. Server replies arrive asynchronously, so most checks wait through Phone.waitFor; a
 * few waits run on real time to let the request screen's 3 s poll fire. Failure paths remove the
 * "requests" array from Backend.data and put it back before the next step needs it.
 */
package com.talsato;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talsato.activities.CancelRide;
import com.talsato.activities.CustomAlert;
import com.talsato.activities.Drawer_Activity;
import com.talsato.activities.LoginActivity;
import com.talsato.fragments.MapActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Phone.Geocoding is installed as a Robolectric shadow for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.Geocoding.class)
public class RideRequestTest {

    private Application app;
    /** The request screen's dialog. */
    private Dialog request;

    @Before
    public void setUp() {
        Phone.setUp();
        app = RuntimeEnvironment.getApplication();
        // Location permissions are granted up front, so map and location code run without a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // the phone plays the app's raw sound: MediaPlayer.create(context, R.raw.sound) opens this source
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.talsato/" + R.raw.sound),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Driver id "1" is the id the post(...) calls send and the id that accepted_by and passed
        // are checked against.
        Phone.signIn("1");
    }

    @After
    public void tearDown() {
        // Runs after every test, so a poll a test started does not keep running into the next
        // test.
        Phone.stopPoll();
    }

    /**
     * The app's own preferences file, where the rate card, online status and booking fields are
     * read back.
     */
    private SharedPreferences report() {
        return app.getSharedPreferences("Report", Context.MODE_PRIVATE);
    }

    /**
     * Reads the first driver in Backend.data; a missing key gives "" rather than throwing, so
     * waits can compare against a value that appears later.
     */
    private static String driver(String key) {
        JsonObject d = Backend.data.getAsJsonArray("drivers").get(0).getAsJsonObject();
        return d.has(key) ? d.get(key).getAsString() : "";
    }

    /**
     * Same lookup as driver(...) but on the first request; an unset "passed" or "accepted_by"
     * reads as "".
     */
    private static String request(String key) {
        JsonObject r = Backend.data.getAsJsonArray("requests").get(0).getAsJsonObject();
        return r.has(key) ? r.get(key).getAsString() : "";
    }

    /** Posts an action to the backend stand-in as another client would. */
    private static JsonObject post(String action, String... kv) throws Exception {
        // kv alternates key and value; only values are URL-encoded as UTF-8. For example,
        // ("driver_id", "1", "plan_id", "2") builds "driver_id=1&plan_id=2". An odd-length kv
        // throws on kv[i + 1].
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        // The action goes in the query string and the pairs go in the body, which differs from
        // RideTest, where the action is part of the body.
        HttpURLConnection c = (HttpURLConnection) new URL(Backend.root() + "process.php?action=" + action).openConnection();
        c.setDoOutput(true);
        // Writing the body after setDoOutput(true) makes the request a POST.
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The "\\A" delimiter makes the whole reply a single token. The reply must be a JSON
            // object, or getAsJsonObject throws; an empty reply makes next() throw.
            return new JsonParser().parse(s.useDelimiter("\\A").next()).getAsJsonObject();
        }
    }

    /**
     * getDeclaredField looks only at the runtime class itself, not its superclasses. Any
     * reflection failure becomes an AssertionError, so the test fails rather than erroring.
     */
    private static Object field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Home, once the plan status has been answered. */
    private static Drawer_Activity home(String planStatus) {
        Drawer_Activity home = Phone.open(Drawer_Activity.class);
        Fragment map = home.getSupportFragmentManager().findFragmentById(R.id.frm_home);
        // Waits until the map fragment's planstatus field holds the expected reply, so the online
        // toggle is tested only after the plan check has finished. A null field just keeps the
        // wait going.
        Phone.waitFor(() -> planStatus.equals(field(map, "planstatus")));
        return home;
    }

    /** The push arrives: the receiver opens the request screen. */
    private Activity pushed() {
        // The broadcast mimics an incoming push with the title the receiver acts on. Idling the
        // main looper lets the receiver run and start its activity.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", "Driver Notification"));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomAlert.class.getName(), started.getComponent().getClassName());
        // The screen is built from the started intent, so it gets any extras the receiver put
        // there. setup() runs it through create, start and resume.
        return Robolectric.buildActivity(CustomAlert.class, started).setup().get();
    }

    /** The request screen, once it shows the waiting request. */
    private Activity push() {
        Activity alert = pushed();
        // Keeps the last shown dialog that has an accept button; other shown dialogs are skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.button_accept) != null) {
                request = d;
            }
        }
        // The rider name shows only after the request details have been fetched, so the test acts
        // on a filled-in dialog.
        Phone.waitFor(() -> shown(request).contains("Alice Rider"));
        return alert;
    }

    private static List<String> shown(Dialog d) {
        return Phone.texts(d.getWindow().getDecorView());
    }

    /** Home opens from the given screen. */
    private static Activity homeFrom(Activity screen) {
        // Waits for the screen to start something, then Phone.next opens that activity, which must
        // be the home screen.
        Phone.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Activity home = Phone.next(screen);
        assertTrue(home instanceof Drawer_Activity);
        return home;
    }

    /** Lets the request screen's 3 s poll run once more (real time); it must open nothing further. */
    private static void nothingMoreFrom(Activity screen) {
        // 3500 ms covers one full 3 s poll plus margin; waitFor serves here as a real-time sleep.
        long until = System.currentTimeMillis() + 3500;
        Phone.waitFor(() -> System.currentTimeMillis() > until);
        // peek does not consume the started intent, so null here means nothing was started at all.
        assertNull(shadowOf(screen).peekNextStartedActivity());
    }

    /**
     * With the plan "Inactive", home still stores the rate card; the toggle springs back off with
     * a toast and writes no sstatus.
     */
    @Test
    public void homeFetchesRateCardAndPlanCheckKeepsDriverOfflineWithoutPlan() {
        Drawer_Activity home = home("Inactive");
        Phone.waitFor(() -> report().contains("per_min_charge"));
        assertEquals("50", report().getString("base_fare", ""));
        assertEquals("12", report().getString("per_km_charge", ""));
        assertEquals("1.5", report().getString("per_min_charge", ""));

        SwitchCompat online = home.findViewById(R.id.toggle_button);
        online.performClick();
        assertFalse(online.isChecked());
        assertEquals(app.getString(R.string.no_membership), ShadowToast.getTextOfLatestToast());
        assertEquals(app.getString(R.string.map_offline), ((TextView) home.findViewById(R.id.header_title)).getText().toString());
        assertFalse(report().contains("sstatus"));
    }

    @Test
    public void paidPlanLetsDriverGoOnlineAndSendItsLocation() throws Exception {
        // Approves every billing attempt, so the purchase posts below succeed.
        Backend.billing = (d, p, a) -> true;
        // A plan is bought in two steps: the transaction returns an id, and inserting the plan
        // with that id is what lets home read "Active".
        String txn = post("transaction_plan", "driver_id", "1", "plan_id", "2", "amount", "30").get("transaction_id").getAsString();
        assertEquals("success", post("insert_driver_plan", "driver_id", "1", "plan_id", "2", "transaction_id", txn).get("result").getAsString());

        // Setting the fix before home opens gives it a location to send once the driver is online.
        Phone.fix(40.7357, -74.1724);
        Drawer_Activity home = home("Active");
        SwitchCompat online = home.findViewById(R.id.toggle_button);
        TextView header = home.findViewById(R.id.header_title);
        online.performClick();
        assertTrue(online.isChecked());
        assertEquals("online", report().getString("sstatus", ""));
        assertEquals(app.getString(R.string.map_online), header.getText().toString());
        Phone.waitFor(() -> driver("lat").equals("40.7357") && driver("long").equals("-74.1724"));

        // A fresh home must restore the online state from sstatus, both the checked toggle and the
        // online header.
        home = home("Active");
        online = home.findViewById(R.id.toggle_button);
        header = home.findViewById(R.id.header_title);
        assertTrue(online.isChecked());
        assertEquals(app.getString(R.string.map_online), header.getText().toString());
        online.performClick();
        assertFalse(online.isChecked());
        assertEquals("offline", report().getString("sstatus", ""));
        assertEquals(app.getString(R.string.map_offline), header.getText().toString());
        // Going offline sends 0.0 for both coordinates in place of the last fix.
        Phone.waitFor(() -> driver("lat").equals("0.0") && driver("long").equals("0.0"));
    }

    @Test
    public void gpsFixesMoveTheMapAndLocationButtonRecentres() {
        Drawer_Activity home = Phone.open(Drawer_Activity.class);
        // A one-slot array, because the callback lambda can only write to an effectively final
        // variable.
        GoogleMap[] found = new GoogleMap[1];
        ((SupportMapFragment) home.getSupportFragmentManager().findFragmentById(R.id.frm_home).getChildFragmentManager()
                .findFragmentById(R.id.map)).getMapAsync(m -> found[0] = m);
        Phone.waitFor(() -> found[0] != null);
        GoogleMap map = found[0];

        Phone.fix(40.7357, -74.1724);
        // The camera target can be null before the first fix is handled, so the null check comes
        // before the latitude comparison. An exact double match holds because 40.7357 is passed
        // through unchanged.
        Phone.waitFor(() -> map.getCameraTarget() != null && map.getCameraTarget().latitude == 40.7357);
        Phone.fix(40.7400, -74.1700);
        Phone.waitFor(() -> map.getCameraTarget().latitude == 40.74);
        // After two fixes there is still exactly one marker, at the second fix's longitude, so the
        // marker is moved rather than added.
        assertEquals(1, map.getMarkers().size());
        assertEquals(-74.17, map.getMarkers().get(0).getPosition().longitude, 1e-9);

        // The camera is moved away first, so the button's effect shows: it recentres on the latest
        // fix (40.74, -74.17) at zoom 16.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.70, -74.20), 12f));
        home.findViewById(R.id.location).performClick();
        assertEquals(40.74, map.getCameraTarget().latitude, 1e-9);
        assertEquals(-74.17, map.getCameraTarget().longitude, 1e-9);
        assertEquals(16f, map.getCameraZoom(), 0f);
    }

    @Test
    public void theMapTakesEachFixOnceAndNoneOnceClosed() {
        // Built directly, not through Phone.open, so the test controls when the screen is paused
        // and destroyed.
        ActivityController<Drawer_Activity> screen = Robolectric.buildActivity(Drawer_Activity.class).setup();
        Phone.fix(40.7357, -74.1724);
        ShadowLooper.idleMainLooper();
        // Each handled fix logs once under this tag, trailing space included. One fix gives one
        // entry, and the count stays at 1 after destroy.
        assertEquals(1, ShadowLog.getLogsForTag("Current_lat ").size());
        screen.pause().stop().destroy();
        Phone.fix(40.7400, -74.1700);
        ShadowLooper.idleMainLooper();
        assertEquals(1, ShadowLog.getLogsForTag("Current_lat ").size());
    }

    /** Whether a home's 5 s poll (a java.util.Timer) is stopped: a stopped Timer takes no more tasks. */
    private static boolean stopped(Timer poll) {
        TimerTask probe = new TimerTask() {
            public void run() {
            }
        };
        try {
            poll.schedule(probe, 60000);
        } catch (IllegalStateException cancelled) {
            return true;
        }
        probe.cancel();
        return false;
    }

    @Test
    public void leavingTheMapOrAnAdminLogoutStopsItsPoll() {
        Drawer_Activity left = home("Inactive");
        // The static timer is read before leaving, because the next home opened replaces it.
        Timer poll = MapActivity.timerAsyncMap;
        ((NavigationView) left.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.account, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(stopped(poll));

        // another driver, so that no home an earlier case left open takes this logout
        Backend.data.getAsJsonArray("drivers").add(new JsonParser().parse("{\"id\": \"7\", \"logged_in\": \"0\"}"));
        // Driver 7 is added with logged_in "0"; its home's poll is expected to send it to the
        // login screen with the admin-logout toast and to cancel its timer.
        Phone.signIn("7");
        Drawer_Activity home = home("Inactive");
        poll = MapActivity.timerAsyncMap;
        Phone.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertEquals(app.getString(R.string.logout_by_admin), ShadowToast.getTextOfLatestToast());
        assertTrue(stopped(poll));
    }

    @Test
    public void pushShowsRequestAndAcceptMakesItThisDriversBooking() {
        // The countdown starts at 00:00:19; after 5 s of looper time it shows 00:00:14. Accepting
        // stops the sound, marks the request and the driver busy, and home then shows the booking.
        Activity alert = push();
        assertTrue(shown(request).containsAll(Arrays.asList("Alice Rider", "+12015550188",
                "Newark Penn Station, Newark", "Newark Liberty Airport, Newark", "00:00:19")));
        assertTrue(CustomAlert.mp.isPlaying());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(shown(request).contains("00:00:14"));

        request.findViewById(R.id.button_accept).performClick();
        assertFalse(CustomAlert.mp.isPlaying());
        Activity home = homeFrom(alert);
        assertEquals("1", request("accepted_by"));
        assertEquals("busy", driver("ride_status"));
        assertEquals("Alice Rider", ((TextView) home.findViewById(R.id.txtv_Booked_customer_name)).getText().toString());
        assertEquals("Newark Penn Station, Newark", ((TextView) home.findViewById(R.id.txtv_pickup_address)).getText().toString());
    }

    @Test
    public void acceptOrPassTheServerCannotTakeSaysSoAndOpensHome() {
        // Each button is tried in turn with "requests" removed, so the server cannot take the
        // answer. Either way the toast appears and home still opens. The array is restored each
        // round, so the next push finds the request.
        for (int button : new int[]{R.id.button_accept, R.id.button_pass}) {
            Activity alert = push();
            JsonElement requests = Backend.data.remove("requests");
            request.findViewById(button).performClick();
            Phone.waitFor(() -> shadowOf(alert).peekNextStartedActivity() != null);
            assertEquals(app.getString(R.string.nointernet), ShadowToast.getTextOfLatestToast());
            homeFrom(alert);
            Backend.data.add("requests", requests);
        }
        // Neither failed try left a booking id in the preferences or a pass at the backend.
        assertEquals("", report().getString("booking_id", ""));
        assertEquals("", request("passed"));
    }

    @Test
    public void riderNameWithAnAccentStaysWholeOnEachPollAndAccept() {
        Backend.data.getAsJsonArray("requests").get(0).getAsJsonObject().addProperty("rider_name", "Zoë Rider");
        Activity alert = pushed();
        // Waits through one poll, so the name is fetched again before it is checked.
        nothingMoreFrom(alert);
        Dialog shown = ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.user_name) != null).findFirst().get();
        assertTrue(shown(shown).contains("Zoë Rider"));
        shown.findViewById(R.id.button_accept).performClick();
        homeFrom(alert);
        // The accepted name is stored with its accented letter intact.
        assertEquals("Zoë Rider", report().getString("user_name", ""));
    }

    @Test
    public void closedRequestScreenReleasesTheWakeLockAndItsCountdownPassesNothing() {
        // Built with no intent. The wake lock is held while the screen is open and released once
        // it is destroyed.
        ActivityController<CustomAlert> screen = Robolectric.buildActivity(CustomAlert.class).setup();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        screen.pause().stop().destroy();
        assertFalse(lock.isHeld());
        // 20 s of looper time is past the 19 s countdown, yet a destroyed screen must neither open
        // anything nor pass the request.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        nothingMoreFrom(screen.get());
        assertEquals("", request("passed"));
    }

    @Test
    public void passLeavesTheRequestAndOpensHome() throws Exception {
        Activity alert = push();
        request.findViewById(R.id.button_pass).performClick();
        Activity home = homeFrom(alert);
        assertEquals("1", request("passed"));
        // After a pass, notify_user finds nothing waiting for driver 1, and home shows the
        // no-booking text.
        assertEquals("No request", post("notify_user", "driver_id", "1").get("result").getAsString());
        assertEquals(app.getString(R.string.no_booking), ((TextView) home.findViewById(R.id.txtv_Booked_customer_name)).getText().toString());
    }

    @Test
    public void countdownRunningOutPassesAndALaterPushWithNothingWaitingOpensHome() throws Exception {
        Activity alert = push();
        // Running the looper 20 s past the 19 s countdown passes the request automatically, stops
        // the sound and opens home.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertFalse(CustomAlert.mp.isPlaying());
        homeFrom(alert);
        assertEquals("1", request("passed"));

        // With the request already passed, a new push goes straight to home and then stays quiet
        // through a full poll.
        Activity again = pushed();
        homeFrom(again);
        nothingMoreFrom(again);
    }

    @Test
    public void cancelAsksTheReasonAndSendsIt() {
        Activity alert = push();
        request.findViewById(R.id.button_cancel).performClick();
        // Cancel opens a reason picker. The second option's string is what the backend stores as
        // the reason, and the request counts as passed.
        Activity picker = Phone.next(alert);
        assertTrue(picker instanceof CancelRide);
        Dialog reasons = ShadowDialog.getLatestDialog();
        reasons.findViewById(R.id.radio2).performClick();
        reasons.findViewById(R.id.button2).performClick();
        homeFrom(picker);
        assertEquals(app.getString(R.string.cancel_reason_2), request("reason"));
        assertEquals("1", request("passed"));
        nothingMoreFrom(alert);
    }

    @Test
    public void cancelTheServerCannotTakeLetsTheDriverTryAgain() {
        Activity alert = push();
        request.findViewById(R.id.button_cancel).performClick();
        Activity picker = Phone.next(alert);
        Dialog reasons = ShadowDialog.getLatestDialog();
        // Removing "requests" makes the send fail. The spinner closes, the toast shows, and the
        // reasons dialog stays open so the same button can be pressed again once the array is
        // back.
        JsonElement requests = Backend.data.remove("requests");
        reasons.findViewById(R.id.button2).performClick();
        Dialog spinner = ShadowDialog.getLatestDialog();
        Phone.waitFor(() -> !spinner.isShowing());
        assertEquals(app.getString(R.string.nointernet), ShadowToast.getTextOfLatestToast());
        assertTrue(reasons.isShowing());
        Backend.data.add("requests", requests);
        reasons.findViewById(R.id.button2).performClick();
        homeFrom(picker);
        assertEquals("1", request("passed"));
    }

    @Test
    public void requestTakenByAnotherDriverShowsItIsClosedThenHome() {
        JsonObject r = Backend.data.getAsJsonArray("requests").get(0).getAsJsonObject();
        // Marking the request accepted by driver 2 before the push makes the screen show it as
        // closed. The sound stops, and home opens only after a further 3 s.
        r.addProperty("accepted_by", "2");
        r.addProperty("status", "accept");
        Activity alert = push();
        Phone.waitFor(() -> shown(ShadowDialog.getLatestDialog()).contains(app.getString(R.string.booking_request_closed)));
        assertFalse(CustomAlert.mp.isPlaying());
        assertNull(shadowOf(alert).peekNextStartedActivity());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        homeFrom(alert);
    }
}
