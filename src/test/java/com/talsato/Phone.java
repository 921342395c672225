package com.talsato;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;

import static org.robolectric.Shadows.shadowOf;

/** The phone's part around the app under test: backend on 127.0.0.1, location, screens, waiting. */
public final class Phone {

    private Phone() {
    }

    /** Points the app at the backend stand-in with fresh data, GPS on, the ride service bindable. */
    public static void setUp() {
        stopPoll();
        Backend.startOnce();
        Backend.reset();
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Intent service = new Intent(app, LocationService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName(app, LocationService.class),
                Robolectric.buildService(LocationService.class).create().get().onBind(service));
    }

    /** A GPS fix as the device's LocationManager gives it, a second after the last (faster ones are dropped). */
    public static void fix(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        org.robolectric.shadows.ShadowSystemClock.advanceBy(1, java.util.concurrent.TimeUnit.SECONDS);
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(l);
    }

    public static void signIn(String driverId) {
        RuntimeEnvironment.getApplication().getSharedPreferences("Report", Context.MODE_PRIVATE).edit()
                .putString("driver_id", driverId).putString("driver_name", "Demo Driver").commit();
    }

    public static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Opens the screen that the given one started, as the phone would. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (intent == null) {
            throw new AssertionError("no screen was started from " + from.getClass().getSimpleName());
        }
        try {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the main looper run answers from the network until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The texts a user sees on the screen, top to bottom. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * The phone's geocoder, for @Config(shadows = Phone.Geocoding.class): answers at once with no place found
     * (Robolectric's own leaves the blocking look-ups of SDK 35 waiting 15 s for a service that never answers).
     */
    @org.robolectric.annotation.Implements(android.location.Geocoder.class)
    public static class Geocoding {
        @org.robolectric.annotation.Implementation
        protected void getFromLocationName(String name, int max, double lowLat, double lowLng, double highLat, double highLng,
                                           android.location.Geocoder.GeocodeListener listener) {
            listener.onGeocode(new ArrayList<>());
        }

        @org.robolectric.annotation.Implementation
        protected void getFromLocation(double lat, double lng, int max, android.location.Geocoder.GeocodeListener listener) {
            listener.onGeocode(new ArrayList<>());
        }
    }

    /** Stops the home screen's 5 s poll (a real-time Timer), which would otherwise outlive the test that opened home. */
    public static void stopPoll() {
        if (com.talsato.fragments.MapActivity.timerAsyncMap != null) {
            com.talsato.fragments.MapActivity.timerAsyncMap.cancel();
        }
    }
}
