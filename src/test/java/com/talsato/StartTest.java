package com.talsato;

import android.app.Activity;

import com.talsato.activities.Drawer_Activity;
import com.talsato.activities.SelectLanguageActivity;
import com.talsato.activities.Splashscreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        Phone.setUp();
    }

    @Test
    public void freshInstallReachesLanguageScreen() {
        Activity splash = Phone.open(Splashscreen.class);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(Phone.next(splash) instanceof SelectLanguageActivity);
    }

    @Test
    public void signedInDriverReachesHomeDrawer() {
        Phone.signIn("1");
        Activity splash = Phone.open(Splashscreen.class);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(Phone.next(splash) instanceof Drawer_Activity);
    }
}
