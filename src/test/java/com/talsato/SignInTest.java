/*
 * Exercises the driver app's sign-in side under Robolectric: the language choice, login
 * validation, remember-me, a failed and a successful login, logout from the drawer menu, a logout
 * forced by the server, and the location poll. Each test starts with Phone.setUp and moves between
 * screens with Phone.open and Phone.next. Asynchronous results are awaited with Phone.waitFor.
 * Outcomes are read from views and toasts, from the app's SharedPreferences files ("Report",
 * "languageshred"), and from the first driver record in Backend.data, which some tests also seed
 * before opening a screen.
 */
package com.talsato;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talsato.activities.Drawer_Activity;
import com.talsato.activities.ForgotPasswordActivity;
import com.talsato.activities.LoginActivity;
import com.talsato.activities.Registration_page;
import com.talsato.activities.SelectLanguageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import backend.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Phone.Geocoding is installed as a shadow for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.Geocoding.class)
public class SignInTest {

    /**
     * Application context, assigned in setUp only after Phone.setUp has run.
     */
    Context app;

    @Before
    public void setUp() {
        Phone.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Runs after every test, whether it passed or failed.
        Phone.stopPoll();
    }

    /**
     * Opens the same named preference files the app writes, so tests can both seed and check them.
     */
    SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * First entry of the backend's "drivers" array; the tests treat it as the driver with id "1".
     * This fails if the array is missing or empty.
     */
    static JsonObject driver() {
        return Backend.data.getAsJsonArray("drivers").get(0).getAsJsonObject();
    }

    /**
     * Resolves a string resource through the activity, so it follows that activity's locale.
     */
    static String str(Activity a, int id) {
        return a.getResources().getString(id);
    }

    /** Picks the country on the login screen's picker, types phone and password, taps "Log in". */
    static void logIn(LoginActivity login, String region, String phone, String password) {
        // A null region leaves the picker on whatever country it already shows. An earlier call's
        // choice therefore carries over.
        if (region != null) {
            login.findViewById(R.id.ccp_login).performClick();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            ListView list = d.getListView();
            for (int i = 0; i < list.getCount(); i++) {
                // Matching on the bracketed region code, for example "(US)", keeps other entries
                // that merely contain those letters from matching. Every matching item is clicked,
                // not only the first.
                if (list.getItemAtPosition(i).toString().contains("(" + region + ")")) {
                    shadowOf(d).clickOnItem(i);
                }
            }
        }
        ((EditText) login.findViewById(R.id.username)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // The click starts the screen's validation and, if that passes, its login request; callers
        // check the result themselves.
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void languageChoiceIsStoredAndLoginShowsIt() {
        // Tapping a language button stores its code under "language" in "languageshred" and opens
        // the login screen in that language.
        Activity choose = Phone.open(SelectLanguageActivity.class);
        choose.findViewById(R.id.spanish_language_btn).performClick();
        assertEquals("es", prefs("languageshred").getString("language", ""));
        Activity login = Phone.next(choose);
        assertTrue(login instanceof LoginActivity);
        assertTrue(Phone.texts(login.getWindow().getDecorView()).contains("Iniciar sesión"));
        assertEquals("Número de móvil", ((EditText) login.findViewById(R.id.username)).getHint().toString());

        // The login screen's back arrow returns to the language chooser, where English replaces
        // the stored Spanish.
        login.findViewById(R.id.back_btn_img_login).performClick();
        choose = Phone.next(login);
        assertTrue(choose instanceof SelectLanguageActivity);
        choose.findViewById(R.id.english_language_btn).performClick();
        assertEquals("en", prefs("languageshred").getString("language", ""));
        login = Phone.next(choose);
        assertTrue(Phone.texts(login.getWindow().getDecorView()).contains("Log in"));
    }

    @Test
    public void loginChecksItsFieldsInOrder() {
        LoginActivity login = Phone.open(LoginActivity.class);
        EditText phone = login.findViewById(R.id.username), password = login.findViewById(R.id.password);
        logIn(login, null, "", "");
        assertEquals(str(login, R.string.validmobile), String.valueOf(phone.getError()));
        assertEquals(null, password.getError());

        logIn(login, null, "2015550123", "");
        assertEquals(str(login, R.string.validpassword), String.valueOf(password.getError()));

        // US is picked once here and stays selected for the later calls that pass a null region.
        logIn(login, "US", "12345", "demo123");
        assertEquals(str(login, R.string.InvalidMobile), String.valueOf(phone.getError()));
        logIn(login, null, "201555012345678901", "demo123");
        assertEquals(str(login, R.string.InvalidMobile), String.valueOf(phone.getError()));

        // With no active network info, the app's connectivity check sees no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        logIn(login, null, "2015550123", "demo123");
        assertEquals(str(login, R.string.nointernet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordShowsRedBar() {
        LoginActivity login = Phone.open(LoginActivity.class);
        logIn(login, "US", "2015550123", "wrong");
        String message = str(login, R.string.invalid_login);
        Phone.waitFor(() -> Phone.texts(login.findViewById(android.R.id.content)).contains(message));
        // The red color sits on the parent of the snackbar's message view, not on the text view
        // itself.
        View bar = (View) login.findViewById(com.talravan.snackbar.R.id.message).getParent();
        assertEquals(login.getColor(R.color.color_alert_red), ((ColorDrawable) bar.getBackground()).getColor());
        assertFalse(login.isFinishing());
        assertEquals("", prefs("Report").getString("driver_id", ""));
    }

    @Test
    public void rememberMeFillsTheNextLogin() {
        LoginActivity login = Phone.open(LoginActivity.class);
        // Ticking remember-me before a successful login makes the next login screen come up
        // filled.
        login.findViewById(R.id.unchecked_img).performClick();
        logIn(login, "US", "2015550123", "demo123");
        Phone.waitFor(login::isFinishing);

        LoginActivity again = Phone.open(LoginActivity.class);
        assertEquals("2015550123", ((EditText) again.findViewById(R.id.username)).getText().toString());
        assertEquals("demo123", ((EditText) again.findViewById(R.id.password)).getText().toString());
        // The picker's first text shows the remembered country code, "+1" for the US.
        assertEquals("+1", Phone.texts(again.findViewById(R.id.ccp_login)).get(0));
        assertEquals(View.VISIBLE, again.findViewById(R.id.checked_img).getVisibility());

        // Unticking and logging in again with the prefilled fields clears what was remembered. The
        // third screen then starts empty and unticked.
        again.findViewById(R.id.checked_img).performClick();
        again.findViewById(R.id.btn_login).performClick();
        Phone.waitFor(again::isFinishing);
        LoginActivity third = Phone.open(LoginActivity.class);
        assertEquals("", ((EditText) third.findViewById(R.id.username)).getText().toString());
        assertEquals(View.VISIBLE, third.findViewById(R.id.unchecked_img).getVisibility());
    }

    @Test
    public void loginLinksOpenTheirScreens() {
        LoginActivity login = Phone.open(LoginActivity.class);
        login.findViewById(R.id.txt_forgot).performClick();
        assertTrue(Phone.next(login) instanceof ForgotPasswordActivity);
        login = Phone.open(LoginActivity.class);
        login.findViewById(R.id.newuser).performClick();
        assertTrue(Phone.next(login) instanceof Registration_page);
    }

    @Test
    public void rightLoginOpensDrawerWithDriverAndSendsDeviceId() {
        // The push token is seeded before login; the test later waits for it to reach the driver
        // record as device_id.
        prefs("ah_firebase").edit().putString("regId", "device-token-1").commit();
        LoginActivity login = Phone.open(LoginActivity.class);
        logIn(login, "US", "2015550123", "demo123");
        Phone.waitFor(login::isFinishing);
        SharedPreferences report = prefs("Report");
        assertEquals("1", report.getString("driver_id", ""));
        // The stored contact is the picker's "+1" joined to the typed digits.
        assertEquals("+12015550123", report.getString("driver_contact", ""));
        assertEquals(str(login, R.string.login_success), ShadowToast.getTextOfLatestToast());

        Activity home = Phone.next(login);
        assertTrue(home instanceof Drawer_Activity);
        View header = ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        // The drawer header lists the driver's name, contact and plate in that order.
        assertEquals(Arrays.asList("Demo Driver", "+12015550123", "NJ 4821"), Phone.texts(header));
        Phone.waitFor(() -> "device-token-1".equals(s(driver(), "device_id")));
        Phone.waitFor(() -> {
            // Each check idles the main looper for 300 ms, so image work posted to it can finish
            // before the static driver image view is tested.
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            return Drawer_Activity.nav_driverimage.getDrawable() != null;
        });
    }

    @Test
    public void logoutFromTheMenuAsksThenClearsTheDriver() {
        // Starts signed in as driver "1" and online, without going through the login screen.
        Phone.signIn("1");
        prefs("languageshred").edit().putString("language", "en").commit();
        prefs("Report").edit().putString("sstatus", "online").commit();
        Drawer_Activity home = Phone.open(Drawer_Activity.class);
        // Waits until the drawer has written a "lat" key to the driver record; it is still empty
        // at this point.
        Phone.waitFor(() -> driver().has("lat"));
        assertEquals("", s(driver(), "lat"));
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        menu.performIdentifierAction(R.id.logout, 0);
        // The logout confirmation is a support-library dialog, so it is fetched through
        // ShadowDialog rather than ShadowAlertDialog.
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Phone.texts(ask.getWindow().getDecorView()).contains(str(home, R.string.logout_text)));
        // The negative button only closes the dialog; the stored driver id must survive.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(ask.isShowing());
        assertEquals("1", prefs("Report").getString("driver_id", ""));

        menu.performIdentifierAction(R.id.logout, 0);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.waitFor(home::isFinishing);
        assertEquals("0", s(driver(), "logged_in"));
        assertEquals("0.0", s(driver(), "lat"));
        assertEquals("0.0", s(driver(), "long"));
        assertEquals("", prefs("Report").getString("driver_id", ""));
        assertFalse(prefs("languageshred").contains("language"));
        assertTrue(Phone.next(home) instanceof SelectLanguageActivity);
    }

    @Test
    public void logoutTheServerCannotTakeKeepsTheDriverSignedIn() {
        Phone.signIn("1");
        Drawer_Activity home = Phone.open(Drawer_Activity.class);
        Phone.waitFor(() -> driver().has("lat"));
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // Each loop pass confirms logout and waits for the progress dialog to close. It then
        // expects one toast: first the internet-failure string, then the second listed text.
        Backend.data.remove("drivers"); // the backend fails, then answers that it knows no such driver
        for (String said : new String[]{str(home, R.string.internet_failed), "2131362139"}) {
            menu.performIdentifierAction(R.id.logout, 0);
            ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            // The latest dialog after the confirm click is taken as the progress spinner, whose
            // closing marks the end of the request.
            Dialog spinner = ShadowDialog.getLatestDialog();
            Phone.waitFor(() -> !spinner.isShowing());
            assertEquals(said, ShadowToast.getTextOfLatestToast());
            // Adds an empty drivers array, so the next attempt reaches a backend that has no such
            // driver.
            Backend.data.add("drivers", new JsonArray());
        }
        // Neither failure may clear the local driver id or close the drawer.
        assertEquals("1", prefs("Report").getString("driver_id", ""));
        assertFalse(home.isFinishing());
    }

    @Test
    public void driverLoggedOutByTheServerIsSentToLogin() {
        Phone.signIn("1");
        // The server marks the driver logged out before the drawer opens. The drawer then shows
        // the admin-logout toast, clears the driver id and sends the user to login.
        driver().addProperty("logged_in", "0");
        Drawer_Activity home = Phone.open(Drawer_Activity.class);
        Phone.waitFor(home::isFinishing);
        assertEquals(str(home, R.string.logout_by_admin), ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs("Report").getString("driver_id", ""));
        assertTrue(Phone.next(home) instanceof LoginActivity);
    }

    @Test
    public void pollSendsTheLocationOnlineAndZeroOffline() {
        Phone.signIn("1");
        // Location permissions are granted up front so the poll can read a position. "lat" is
        // seeded empty so its first change is observable.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        driver().addProperty("lat", "");
        Phone.open(Drawer_Activity.class);
        // While the driver is not online the poll sends "0.0". After switching to online and
        // setting a fix, it sends the fix's coordinates and logged_in "1".
        Phone.waitFor(() -> "0.0".equals(s(driver(), "lat")));
        prefs("Report").edit().putString("sstatus", "online").commit();
        Phone.fix(40.7357, -74.1724);
        Phone.waitFor(() -> "40.7357".equals(s(driver(), "lat")));
        assertEquals("-74.1724", s(driver(), "long"));
        assertEquals("1", s(driver(), "logged_in"));
    }

    /**
     * Returns "" for a missing key. A present key must hold a primitive, since getAsString is
     * called on it.
     */
    static String s(JsonObject o, String k) {
        return o.has(k) ? o.get(k).getAsString() : "";
    }
}
