/*
 * Android service that repeatedly measures how long it has been running and records a ride marker
 * in the "Report" shared preferences. When the service is created, it starts a runnable on a
 * Handler, and the runnable reposts itself every 5 seconds until onDestroy removes it. Each run
 * updates the static hour, minute, second and millisecond fields and commits "Continue" under
 * "start_ride_time". Binding returns null, and START_STICKY asks the system to recreate the
 * service after it is killed. The file also provides unpadded Calendar date and time formatters,
 * plus an inner AsyncTask that turns a LatLng into a comma-joined address.
 */
package com.talsato.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.talsato.helper.GPSTracker;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

public class TimeService extends Service {

    public GPSTracker gps;

    /**
     * On each run, UpdateTime is TimeBuff plus the uptime that has passed since StartTime.
     */
    long MillisecondTime, StartTime, TimeBuff, UpdateTime = 0L;

    /**
     * Static fields, so they keep the latest run's values at class level rather than per instance.
     */
    public static int Seconds, Minutes, MilliSeconds,hours ;
    Handler handler;
    SharedPreferences.Editor editor;
   public static final long NOTIFY_INTERVAL = 10 * 1000; // 10 seconds
    SharedPreferences sharedPref,preferences_timeservice;
    double _latitude, _longitude;
    String result_address;

    String addressText = "";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        handler = new Handler();
        // uptimeMillis stops during deep sleep, so the measured time leaves out periods when the
        // device was asleep.
        StartTime = SystemClock.uptimeMillis();
        sharedPref = getSharedPreferences("Report", MODE_PRIVATE);
        // The same editor is reused for every commit in the runnable.
        editor = sharedPref.edit();
        Log.e("Service ", "Created");
        handler.postDelayed(runnable, 0);
        handler.post(runnable);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("Service ", "Started");
        return START_STICKY;
    }
    public Runnable runnable = new Runnable() {
        public void run() {

            MillisecondTime = SystemClock.uptimeMillis() - StartTime;

            UpdateTime = TimeBuff + MillisecondTime;

            // For example, UpdateTime 3725400 gives Seconds 3725, hours 1, Minutes 62, then
            // Seconds 5 and MilliSeconds 400.
            Seconds = (int) (UpdateTime / 1000);

            hours=Seconds/3600;
            // Minutes counts all minutes rather than the minutes within the hour, because Seconds
            // has not yet been reduced modulo 60.
            Minutes = Seconds / 60;

            // This reduction must come after hours and Minutes, since both read the total seconds.
            Seconds = Seconds % 60;

            MilliSeconds = (int) (UpdateTime % 1000);


            Log.e("Log", "Minutes -" + String.valueOf(Minutes));

            editor.putString("start_ride_time", "Continue");
            // commit writes synchronously, and it runs on the Handler's thread on every run.
            editor.commit();

            // re-run every 5 seconds while the service is alive
            handler.postDelayed(this, 5000);
        }

    };
    @Override
    public void onDestroy() {
        // Without this removal, the runnable would keep reposting itself after the service is
        // destroyed.
        handler.removeCallbacks(runnable);

        handler.removeCallbacksAndMessages(runnable);
        Log.e("Service ", "Stop");
        preferences_timeservice = this.getBaseContext().getSharedPreferences("Report", MODE_PRIVATE);

    }
    public static String getDate(Calendar cal){
        // Calendar.MONTH is zero-based, hence the +1, and the parts are not padded, so day five of
        // month three prints as 5/3/ followed by the year.
        return cal.get(Calendar.DAY_OF_MONTH)+"/"+(cal.get(Calendar.MONTH)+1)+"/"+cal.get(Calendar.YEAR);
    }

    public static String getTime(Calendar cal){
        // Uses 24-hour time without padding, so 9:05:07 prints as 9:5:7.
        return cal.get(Calendar.HOUR_OF_DAY)+":"+ cal.get(Calendar.MINUTE)+":"+ cal.get(Calendar.SECOND);
    }
    private class ReverseGeocodingTask extends AsyncTask<LatLng, Void, String > {

        @Override
        protected String doInBackground(LatLng... params) {
            try {

                Geocoder geocoder = new Geocoder(TimeService.this);

                _latitude = params[0].latitude;
                _longitude = params[0].longitude;

                List<Address> addresses = null;

                try {
                    // Requests at most one result; if an IOException occurs, addresses stays null
                    // and the previous addressText is returned.
                    addresses = geocoder.getFromLocation(_latitude,_longitude, 1);

                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (null != addresses && addresses.size() > 0) {

                    Address returnedAddress = addresses.get(0);

                    StringBuilder strReturnedAddress = new StringBuilder("");

                    // getMaxAddressLineIndex returns -1 when there are no lines, which skips the
                    // loop and leaves the text empty.
                    for (int i = 0; i <= returnedAddress.getMaxAddressLineIndex(); i++) {

                        // Only the last line is written without a trailing comma, so lines A and B
                        // give "A,B".
                        if(returnedAddress.getMaxAddressLineIndex()==i) {
                            strReturnedAddress.append(returnedAddress.getAddressLine(i));
                        }else{
                            strReturnedAddress.append(returnedAddress.getAddressLine(i)).append(",");
                        }
                    }
                    addressText = strReturnedAddress.toString();


                }

            } catch (Exception e) {

                e.toString();
            }

            return addressText;
        }


        @Override
        protected void onPostExecute(String address) {
            // onPostExecute runs on the main thread and stores the text in the service field.
            result_address=address;
        }
    }
}
