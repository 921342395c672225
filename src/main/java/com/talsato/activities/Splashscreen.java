/*
 * Startup screen that applies the saved language, waits three seconds and then routes the user. If
 * GPSTracker can give a location, a stored driver_id leads to Drawer_Activity when a network is
 * available, and to a REFRESH dialog when it is not. No stored driver_id leads to
 * SelectLanguageActivity. Without location, only the GPS settings alert is shown.
 * FetchDriverDetailMethod shares the driver fields and the "Report" editor: it stores the profile
 * returned for driver_id and then opens Drawer_Activity.
 */
package com.talsato.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Window;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talsato.R;
import com.talsato.Util.NetworkUtil;
import com.talsato.WebServer.ServerAddress;
import com.talsato.helper.GPSTracker;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Splashscreen extends Activity {

    Thread splashTread;
    double latitude, longitude;
    GPSTracker gps;
    ProgressDialog pd;
    SharedPreferences sp;
    SharedPreferences.Editor editor;

    String refreshedToken;

    /**
     * Driver profile values filled from the server response in FetchDriverDetailMethod before they
     * are written to the "Report" preferences.
     */
    String driver_email = "", driver_id = "", driver_name = "", email = "", username;
    String driver_contact = "", driver_image = "", address = "", city = "", Dob = "";
    String vehicle_no = "", vehicle_type = "", pin_code = "";


    /**
     * Same file name as SelectLanguageActivity.LanguageShared; both classes must agree for the
     * saved language to be found.
     */
    public static final String LanguageShared = "languageshred";

    String language = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The key "language" matches SelectLanguageActivity.LANGUAGE. Before any choice has been
        // saved, the value is the empty string.
        language = getSharedPreferences(LanguageShared, MODE_PRIVATE).getString("language", "");
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // The configuration is updated before setContentView, so the splash layout and later
        // string lookups use the chosen language.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());


        setContentView(R.layout.activity_splash);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            // change the status bar color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black_color));
        }

        sp = getSharedPreferences("Report", MODE_PRIVATE);
        editor = sp.edit();

        driver_id = sp.getString("driver_id", "");
        driver_email = sp.getString("driver_email", "");
        Log.e("driver_email", driver_email);

        pd = new ProgressDialog(this);
        pd.setMessage("Please wait...");
        pd.setCancelable(false);

        gps = new GPSTracker(Splashscreen.this);

        // Runs the routing check once, 3000 ms after creation, on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips routing if the activity is already finishing, for example after the user
                // left during the delay, so no activity is started from a closing screen.
                if (isFinishing()) return;
                // GPS enabled
                if (gps.canGetLocation()) {

                    Log.e("Location - ", "GPS is enabled");

                    // The coordinates are only read and logged here; nothing in this class uses
                    // them further.
                    latitude = gps.getLatitude();
                    longitude = gps.getLongitude();

                    Log.e("Latitude", String.valueOf(latitude));
                    Log.e("Longitude", String.valueOf(longitude));

                    // A non-empty stored driver_id is treated as a signed-in driver.
                    // FetchDriverDetailMethod is one place that writes this key.
                    if (!driver_id.equals("")) {

                        if (NetworkUtil.haveNetworkConnection(Splashscreen.this)) {
                            Intent i_next = new Intent(getApplicationContext(), Drawer_Activity.class);
                            startActivity(i_next);
                            finish();
                        } else {
                            AlertDialog.Builder alertDialogBox = new AlertDialog.Builder(Splashscreen.this, R.style.MyCustomAlertDialogStyle);
                            alertDialogBox.setTitle("");
                            // The dialog cannot be cancelled, so REFRESH is its only way out.
                            alertDialogBox.setCancelable(false);
                            alertDialogBox.setMessage(getResources().getString(R.string.nointernet));
                            alertDialogBox.setPositiveButton("REFRESH", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Checks the network again. With a connection, Drawer_Activity
                                    // opens after a further 1000 ms. Without one, Splashscreen
                                    // restarts and repeats the whole 3 s check, including GPS.
                                    if (NetworkUtil.haveNetworkConnection(Splashscreen.this)) {

                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (isFinishing()) return;
                                                Intent i_next = new Intent(getApplicationContext(), Drawer_Activity.class);
                                                startActivity(i_next);
                                                finish();

                                            }

                                        }, 1000);


                                    } else {
                                        Intent i = new Intent(getApplicationContext(), Splashscreen.class);
                                        startActivity(i);
                                        finish();
                                    }
                                }
                            });
                            alertDialogBox.show();
                        }

                    } else {

                        // No stored driver goes to language selection, which in turn leads to
                        // LoginActivity.
                        Intent i_next = new Intent(getApplicationContext(), SelectLanguageActivity.class);
                        startActivity(i_next);
                        finish();
                    }

                }
                // GPS not enable redirect user to GPS setting page
                else {
                    // No navigation happens in this branch; the splash stays on screen behind the
                    // settings alert.
                    gps.showSettingsAlert();
                }
            }
        }, 3000);
    }

    public void FetchDriverDetailMethod() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerAddress.FetchDriverDetailURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Response", " Fetch User Detail- " + response);
                        try {
                            JSONObject jobj = new JSONObject(response);

                            // Only a "result" value of exactly "successfully" stores the data and
                            // navigates. Any other value does nothing.
                            if (jobj.getString("result").equals("successfully")) {

                                // Every getString call throws JSONException when its key is
                                // missing. Since all reads happen before the editor writes, one
                                // missing field means nothing is stored and no navigation happens.
                                driver_id = jobj.getString("id");
                                driver_name = jobj.getString("name");
                                email = jobj.getString("email");
                                driver_contact = jobj.getString("contact");
                                driver_image = jobj.getString("Image");
                                address = jobj.getString("Address");
                                city = jobj.getString("city");
                                Dob = jobj.getString("Dob");
                                vehicle_no = jobj.getString("vehicle_no");
                                vehicle_type = jobj.getString("vehicle_type");
                                pin_code = jobj.getString("pin_code");

                                Log.e("Updated", "Name- " + driver_name);
                                Log.e("Updated", "Email- " + email);
                                Log.e("Updated", "Mobile- " + driver_contact);
                                Log.e("Updated", "Image- " + driver_image);

                                editor.putString("driver_id", driver_id);
                                editor.putString("driver_name", driver_name);
                                // The driver_email key is filled from the response's "email"
                                // field.
                                editor.putString("driver_email", email);
                                editor.putString("driver_contact", driver_contact);
                                editor.putString("driver_image", driver_image);
                                editor.putString("driver_address", address);
                                editor.putString("driver_city", city);
                                editor.putString("driver_dob", Dob);
                                editor.putString("driver_vehicle_no", vehicle_no);
                                editor.putString("driver_vehicle_type", vehicle_type);
                                editor.commit();

                                Intent i_next = new Intent(getApplicationContext(), Drawer_Activity.class);
                                startActivity(i_next);
                                finish();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("JSONException - ", e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VolleyError - ", String.valueOf(error));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");

                // The request sends the driver_id field, which is the value loaded from
                // preferences in onCreate unless a previous response has replaced it.
                params.put("driver_id", driver_id);
                Log.e("params ", " driver detail - " + params);
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(Splashscreen.this);
        requestQueue.add(stringRequest);
    }

    /**
     * Finishes this activity and then moves the whole task to the background rather than only
     * leaving this screen.
     */
    public void closeApplication() {
        finish();
        moveTaskToBack(true);
    }
}
