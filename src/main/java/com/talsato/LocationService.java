/*
 * Tracks a ride for whichever client binds it. onBind resets the distance, asks the GPS and
 * network providers for every fix on the main looper and starts a one-second timer. onUnbind stops
 * both and writes the time one last time. Fixes and timer ticks all arrive on the main thread, so
 * this service writes the static MapActivity fields from that thread only. Apart from the running
 * metre total and last fix, it keeps nothing; callers read the figures from MapActivity.
 */
package com.talsato;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.talsato.fragments.MapActivity;

import java.util.Locale;

/**
 * Bound by MapActivity for the length of a ride. While bound it adds up the distance between
 * successive location fixes into MapActivity.RideDist (km as plain number text) and
 * MapActivity.TotalRideDist (the same with " KM"), and once a second keeps the ride time since
 * MapActivity.startTime in MapActivity.Ridetime (whole minutes) and elapsedHours/Minutes/Seconds.
 */
public class LocationService extends Service implements LocationListener {

    /**
     * Returned from onBind so the client can call getService() and reach this instance directly.
     */
    private final IBinder mBinder = new LocalBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    LocationManager locationManager;
    Location lastLocation;
    float distanceMetres;

    public class LocalBinder extends Binder {
        public LocationService getService() {
            return LocationService.this;
        }
    }

    /**
     * Updates first and then re-posts itself 1000 ms later, so it keeps ticking until onUnbind
     * removes it.
     */
    private final Runnable timeTick = new Runnable() {
        public void run() {
            updateTime();
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Resetting here makes each binding start a new ride at 0 km. updateDistance publishes "0"
        // at once, so no figure from an earlier ride remains.
        distanceMetres = 0;
        lastLocation = null;
        updateDistance();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // A minimum time and distance of 0 requests every fix. A provider the device lacks is
            // skipped; if both are missing, no fixes arrive and only the timer runs.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.getAllProviders().contains(provider)) {
                    locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            // Without location permission the request throws SecurityException. It is logged and
            // binding still succeeds, with the timer running and the distance staying "0".
            Log.e("LocationService", e.toString());
        }
        handler.post(timeTick);
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        locationManager.removeUpdates(this);
        handler.removeCallbacks(timeTick);
        updateTime();
        // Returning false means onRebind is not used. A later bind goes through onBind again and
        // starts a fresh ride.
        return false;
    }

    @Override
    public void onLocationChanged(Location location) {
        // The first fix after binding has no predecessor, so it adds nothing and only becomes the
        // starting point.
        if (lastLocation != null) {
            distanceMetres += lastLocation.distanceTo(location);
        }
        lastLocation = location;
        updateDistance();
        updateTime();
    }

    void updateDistance() {
        // Converts metres to km with two decimals in the US locale, so the separator is a dot; for
        // example, 2500 m gives "2.50". Exactly 0 gives "0" rather than "0.00".
        MapActivity.RideDist = distanceMetres == 0 ? "0" : String.format(Locale.US, "%.2f", distanceMetres / 1000);
        MapActivity.TotalRideDist = MapActivity.RideDist + " KM";
    }

    void updateTime() {
        // MapActivity.startTime must already hold the ride start in epoch milliseconds. For
        // example, 3725 s gives Ridetime 62, then 1 h, 2 min and 5 s.
        long seconds = (System.currentTimeMillis() - MapActivity.startTime) / 1000;
        MapActivity.Ridetime = seconds / 60;
        MapActivity.elapsedHours = seconds / 3600;
        MapActivity.elapsedMinutes = (seconds / 60) % 60;
        MapActivity.elapsedSeconds = seconds % 60;
    }

    /**
     * Required by LocationListener. This method and the two below leave provider status changes
     * unhandled.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
