/*
 * Robolectric tests of where the splash screen leads: the language screen on a fresh install, the
 * home drawer once signed in, nowhere after back is pressed, a no-network dialog that retries, and
 * a "GPS settings" alert when location is off. Each test opens Splashscreen through Phone, then
 * advances the main looper's virtual clock so the splash's delayed work runs, and asserts on the
 * next started activity or the latest alert dialog. Phone.setUp runs before every test and
 * Phone.stopPoll after it, and geocoding goes through the Phone.Geocoding shadow.
 */
package com.talsato;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.talsato.activities.Drawer_Activity;
import com.talsato.activities.SelectLanguageActivity;
import com.talsato.activities.Splashscreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Phone.Geocoding.class)
public class StartTest {

    @Before
    public void setUp() {
        Phone.setUp();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, a failing one included, so Phone.stopPoll is reached
        // each time and nothing it stops carries into the next test.
        Phone.stopPoll();
    }

    @Test
    public void freshInstallReachesLanguageScreen() {
        Activity splash = Phone.open(Splashscreen.class);
        // Runs every main-looper task due within three seconds of virtual time; the splash's
        // onward start is expected inside that span.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // With no Phone.signIn call, the route must end at SelectLanguageActivity.
        assertTrue(Phone.next(splash) instanceof SelectLanguageActivity);
    }

    @Test
    public void backDuringTheSplashOpensNothing() {
        Activity splash = Phone.open(Splashscreen.class);
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
        // Back finishes the splash at once; idling past the splash time then shows its delayed
        // start was dropped, because no activity gets started.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void signedInDriverReachesHomeDrawer() {
        // Signing in before the splash opens is what switches the route to Drawer_Activity.
        Phone.signIn("1");
        Activity splash = Phone.open(Splashscreen.class);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(Phone.next(splash) instanceof Drawer_Activity);
    }

    @Test
    public void noNetworkDialogRefreshesUntilTheNetworkIsBack() {
        Phone.signIn("1");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be put back for the second round.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the splash show the no-internet dialog instead of moving on.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity splash = Phone.open(Splashscreen.class);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(splash.getString(R.string.nointernet), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Pressing the positive button while the network is still gone restarts the splash, so
        // Phone.next yields a new Splashscreen that replaces the old reference.
        splash = Phone.next(splash);
        assertTrue(splash instanceof Splashscreen);

        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The second splash shows its dialog again; the network is restored before the click, so
        // this time the route reaches Drawer_Activity.
        shadowOf(cm).setActiveNetworkInfo(network);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Read from the application's record of started activities rather than from one
        // activity's.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Drawer_Activity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void locationOffShowsTheSettingsAlert() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With both the GPS and network providers off, the splash must show its "GPS settings"
        // alert.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Activity splash = Phone.open(Splashscreen.class);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("GPS settings", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button must open the system location source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
    }
}
