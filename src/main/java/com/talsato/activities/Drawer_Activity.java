/*
 * Hosts the driver's main screen: a navigation drawer whose header shows the driver profile stored
 * in the "Report" preferences, and one container (frm_home) where drawer items swap in fragments,
 * starting with the map. On creation it also sends the stored push registration id to the server
 * for this driver. Logout runs as a chain: after confirmation and a network check it stops the
 * map's timers, posts a zeroed location, and only if that reports success posts the offline
 * status. After that it clears the stored session and language choice and reopens language
 * selection. The progress dialog pd is shown when the chain starts and dismissed on each path that
 * ends it.
 */
package com.talsato.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talsato.R;
import com.talsato.Util.NetworkUtil;
import com.talsato.fragments.Accounts_fragment;
import com.talsato.fragments.Earning_fragments;
import com.talsato.fragments.History_fragment;
import com.talsato.fragments.MapActivity;
import com.talsato.fragments.MemberShipFragment;
import com.talsato.fragments.MyWalletFragment;
import com.talsato.fragments.PaymentModuleFragment;
import com.talsato.fragments.Rating_fragment;
import com.talsato.helper.GPSTracker;
import com.talsato.helper.OnBackPressedListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.talsato.WebServer.ServerAddress;

public class Drawer_Activity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Kept from onCreate so drawer selections can replace the fragment in frm_home without looking
     * the manager up again.
     */
    FragmentManager fragmentManager;
    /**
     * Opened on the "Report" file in onCreate; the driver profile, booking state and login flags
     * all live in this one file, and editor writes back to it.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    /**
     * Name of the preferences file holding the chosen language; logout clears it entirely so the
     * language screen starts fresh.
     */
    public static final String LanguageShared = "languageshred";
    /**
     * Filled from preferences in onCreate; every field defaults to "" so the header checks below
     * can compare with "" instead of testing for null.
     */
    String driver_name = "", driver_contact = "", driver_vehicle_no = "", driver_image = "", driver_email = "", driver_id = "";

    /**
     * Static, so these hold the header views of the most recently created instance of this
     * activity.
     */
    public static CircleImageView nav_driverimage;
    public static TextView nav_drivername, nav_drivercontact, nav_drivercar_number;
    /**
     * regId is read from the "ah_firebase" preferences and sent with driver_id in DeviceId;
     * booking holds the stored booking state read in onCreate.
     */
    String regId = "",booking= "";
    ProgressDialog pd;
    /**
     * Stay 0.0 unless GPSTracker reports it can get a location; in this class they are only
     * logged.
     */
    double latitude, longitude;
    GPSTracker gpsTracker;

    /**
     * Refreshed on each back press from the fragment manager, not kept in step with fragment
     * changes.
     */
    List<Fragment> fragmentList;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer_);

        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black_color));
        }
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(getResources().getString(R.string.home));
        fragmentManager = getSupportFragmentManager();
        // The map fragment is the initial content; later drawer selections replace it in the same
        // container.
        fragmentManager.beginTransaction().replace(R.id.frm_home, new MapActivity()).commit();
        sharedPreferences = getSharedPreferences("Report", MODE_PRIVATE);
        editor = sharedPreferences.edit();
        driver_id = sharedPreferences.getString("driver_id", "");
        driver_name = sharedPreferences.getString("driver_name", "");
        driver_image = sharedPreferences.getString("driver_image", "");
        driver_email = sharedPreferences.getString("driver_email", "");
        driver_contact = sharedPreferences.getString("driver_contact", "");
        driver_vehicle_no = sharedPreferences.getString("driver_vehicle_no", "");
        // This edit is pending until the commit below, so the read of "booking" two lines down
        // still returns the value already stored, not "accept".
        editor.putString("booking","accept");
        Log.e("driver_email =", driver_email);
        Log.e("driver_image =", driver_image);
        booking = sharedPreferences.getString("booking","");

        // When the stored booking state was anything other than "accept" (including "" on first
        // run), user_contact is blanked; the same commit then stores booking as "accept" and
        // onmapready as "start".
        if (!booking.equals("accept")) {
            editor.putString("user_contact","");
        }

        editor.putString("onmapready", "start");
        editor.commit();

        // Runs after driver_id is loaded because the device-id request body carries it.
        displayFirebaseRegId();
        // Not cancelable, so the user cannot dismiss it while the logout requests are in flight;
        // only the response handlers close it.
        pd = new ProgressDialog(Drawer_Activity.this);
        pd.setMessage(getResources().getString(R.string.login_progress));
        pd.setCancelable(false);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle keeps the toolbar's drawer icon in step with the drawer; syncState sets the
        // icon for the current open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Header index 0 is the only header used; its views are looked up once here and kept in
        // the static fields.
        View header = navigationView.getHeaderView(0);
        nav_driverimage = (CircleImageView) header.findViewById(R.id.nav_driverimage);
        nav_drivername = (TextView) header.findViewById(R.id.nav_tv_drivername);
        nav_drivercontact = (TextView) header.findViewById(R.id.nav_driverphone);
        nav_drivercar_number = (TextView) header.findViewById(R.id.nav_drivercar_no);
        try {
            // Each header view is set only when its stored value is non-empty, so a missing value
            // leaves the layout's default text or image in place.
            if (!driver_name.equals("")) {
                nav_drivername.setText(driver_name);
            }
            if (!driver_image.equals("")) {
                // Picasso loads the image off the main thread and places it into the circle view
                // once downloaded.
                Picasso.with(Drawer_Activity.this)
                        .load(driver_image)
                        .into(nav_driverimage);
            }

            if (!driver_contact.equals("")) {

                nav_drivercontact.setText(driver_contact);
            }
            if (!driver_vehicle_no.equals("")) {
                nav_drivercar_number.setText(driver_vehicle_no);
            }

        } catch (Exception e) {
            Log.e("Ex- ", e.toString());
        }

        gpsTracker = new GPSTracker(Drawer_Activity.this);
        // Coordinates are read only when location is available; otherwise latitude and longitude
        // keep their 0.0 defaults.
        if (gpsTracker.canGetLocation()) {
            Log.e("Location ", "GPS is enabled Main");
            latitude = gpsTracker.getLatitude();
            longitude = gpsTracker.getLongitude();
            Log.e("Latitude", " Main-" + String.valueOf(latitude));
            Log.e("Longitude", " Main-" + String.valueOf(longitude));
        }


    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer takes the back press first; only when it is closed does the press reach
        // the fragments.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            // Every attached fragment that implements OnBackPressedListener gets the event, not
            // just the visible one; super.onBackPressed is not called, so the back key does not
            // finish this activity from here.
            fragmentList = getSupportFragmentManager().getFragments();
            if (fragmentList != null) {
                for (Fragment fragment : fragmentList) {
                    if (fragment instanceof OnBackPressedListener)
                        ((OnBackPressedListener) fragment).onBackPressed();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();


        // Home writes onmapready as "start" and starts a new instance of this same activity, whose
        // onCreate puts a fresh map fragment in place, rather than replacing the fragment in this
        // instance.
        if (id == R.id.home) {
            editor.putString("onmapready", "start");
            editor.commit();
            Intent intent = new Intent(Drawer_Activity.this, Drawer_Activity.class);
            startActivity(intent);
            setTitle(getResources().getString(R.string.home));
        } else if (id == R.id.rrating) {
            // Each replace is committed without addToBackStack, so back presses do not step
            // through earlier drawer screens.
            fragmentManager.beginTransaction().replace(R.id.frm_home, new Rating_fragment()).commit();
            setTitle(getResources().getString(R.string.Rating));
        } else if (id == R.id.account) {
            fragmentManager.beginTransaction().replace(R.id.frm_home, new Accounts_fragment()).commit();
            setTitle(getResources().getString(R.string.account_title));
        } else if (id == R.id.earning) {
            fragmentManager.beginTransaction().replace(R.id.frm_home, new Earning_fragments()).commit();
            setTitle(getResources().getString(R.string.total_earning));
        } else if (id == R.id.history) {
            fragmentManager.beginTransaction().replace(R.id.frm_home, new History_fragment()).commit();
            setTitle(getResources().getString(R.string.history_title));
        }
        else if (id == R.id.wallet) {
            fragmentManager.beginTransaction().replace(R.id.frm_home, new MyWalletFragment()).commit();
            setTitle(getResources().getString(R.string.wallet_title));
        } else if (id == R.id.membership) {
            fragmentManager.beginTransaction().replace(R.id.frm_home,new MemberShipFragment()).commit();
            setTitle((getResources().getString(R.string.membership_title)));
        } else if (id == R.id.payment_module) {
            fragmentManager.beginTransaction().replace(R.id.frm_home,new PaymentModuleFragment()).commit();
            setTitle(getResources().getString(R.string.payment_module_title));
        }
        else if (id == R.id.logout) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(Drawer_Activity.this);
            alertDialogBuilder.setTitle(getResources().getString(R.string.confirmation_text));
            alertDialogBuilder.setMessage(getResources().getString(R.string.logout_text));

            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.alert_yes),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // With no connection nothing is stopped or changed; the user only sees
                            // a toast.
                            if (NetworkUtil.haveNetworkConnection(Drawer_Activity.this)) {
                                // Reloaded from preferences so the logout requests use the id
                                // currently stored, not the value read in onCreate.
                                driver_id = sharedPreferences.getString("driver_id", "");
                                // The two stop calls are in separate try blocks, so a failure in
                                // one still lets the other run and the logout go ahead.
                                try {
                                    stopAsyntaskClicked();
                                } catch (Exception e) {
                                      Log.e("Ex ","stopAsyntask-"+e.toString());
                                 }
                                try {
                                    stopTimerTask();

                                } catch (Exception e) {
                                    Log.e("Ex ", e.toString());
                                }
                                pd.show();
                                // login_status is committed as "logout" before any request is
                                // sent, so it is already stored even if the later requests fail.
                                editor.putString("login_status", "logout");
                                editor.commit();
                                LogOutTask();
                            } else {
                                Toast.makeText(Drawer_Activity.this, R.string.internet_failed, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.alert_no),
                    new DialogInterface.OnClickListener() {
                        // The negative button only closes the dialog; nothing else changes.
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            // Buttons exist only after show(), so their text color must be set after the dialog is
            // displayed.
            Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            negativeButton.setTextColor(Color.BLACK);
            Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setTextColor(Color.BLACK);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The drawer is closed for every item, including logout, while the dialog stays open.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }


    /**
     * Reads the push registration id stored under "regId"; it may be "" if none was saved, and is
     * sent as is.
     */
    private void displayFirebaseRegId() {
        SharedPreferences pref = getSharedPreferences("ah_firebase", MODE_PRIVATE);
        regId = pref.getString("regId", "");
        Log.e("deviceeee", regId);

        DeviceId();
    }

    /**
     * Posts driver_id and device_id to the device-id endpoint on a newly created request queue; a
     * "successfully update" result is only logged, and network errors are ignored.
     */
    private void DeviceId() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ServerAddress.UpdateDeviceIdURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("resDevice ", "UpdateDeviceId " + response);
                            //converting response to json object
                            JSONObject obj = new JSONObject(response);
                            String result = obj.getString("result");
                            if (result.equals("successfully update")) {

                                Log.e("params ", "Device Id successfully update");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("driver_id", driver_id);
                params.put("device_id", regId);
                Log.e("params ", "Device Id -" + params);

                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
    }

    /**
     * First step of logout: posts the driver's location as "0.0","0.0". Only a result of exactly
     * "Update successfully" moves on to DriverLogOutStatus; any other result, unparsable JSON or a
     * network error dismisses pd and ends the chain.
     */
    private void LogOutTask() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ServerAddress.UpdateDriverLatLongURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("response ", "DriverLatLong- " + response);
                            //converting response to json object
                            JSONObject obj = new JSONObject(response);
                            String status = obj.getString("result");
                            if (status.equals("Update successfully")) {

                                // pd stays open here, since the next request's handlers dismiss
                                // it.
                                DriverLogOutStatus();
                            } else {
                                pd.dismiss();
                                Toast.makeText(Drawer_Activity.this, "2131362139", Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            pd.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pd.dismiss();
                        Toast.makeText(Drawer_Activity.this, R.string.internet_failed, Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("driver_id", driver_id);
                params.put("lat", "0.0");
                params.put("long", "0.0");
                Log.e("params", String.valueOf(params));

                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
    }

    /**
     * Second step of logout: posts status "0" for the driver. pd is dismissed as soon as any
     * response arrives; only the result "Success" clears the session, and any other result just
     * shows a toast and leaves this activity open.
     */
    private void DriverLogOutStatus() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ServerAddress.DriverLogoutURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            pd.dismiss();
                            Log.e("response ", "DriverLogout- " + response);
                            //converting response to json object
                            JSONObject obj = new JSONObject(response);
                            String result = obj.getString("result");
                            if (result.equals("Success")) {
                                // Driver and ride fields are reset to "" rather than removed, and
                                // booking becomes "end_ride", so later reads with a "" default see
                                // an empty session.
                                editor.putString("sstatus", "offline");
                                editor.putString("user_name", "");
                                editor.putString("user_contact", "");
                                editor.putString("user_source_address", "");
                                editor.putString("user_destination_address", "");
                                editor.putString("booking", "end_ride");
                                editor.putString("btn_click","");
                                editor.putString("driver_id", "");
                                editor.putString("driver_email", "");
                                editor.putString("driver_name", "");
                                editor.putString("driver_email", "");
                                editor.putString("driver_password", "");
                                editor.putString("driver_contact", "");
                                editor.putString("driver_image", "");
                                editor.putString("driver_address","");
                                editor.putString("driver_city","");
                                editor.putString("driver_pin_code","");
                                editor.putString("driver_dob","");
                                editor.putString("driver_vehicle_no", "");
                                editor.putString("driver_vehicle_type", "");
                                editor.commit();

                                // The language preferences are cleared in full, unlike "Report",
                                // where only the listed keys are overwritten.
                                SharedPreferences languagePreferences = getSharedPreferences(LanguageShared,MODE_PRIVATE);
                                SharedPreferences.Editor languageEditor = languagePreferences.edit();
                                languageEditor.clear();
                                languageEditor.commit();

                                // finish() removes this activity so back from the language screen
                                // does not return to the logged-out drawer.
                                Intent ii = new Intent(Drawer_Activity.this, SelectLanguageActivity.class);
                                startActivity(ii);
                                finish();
                            } else {
                                Toast.makeText(Drawer_Activity.this, "2131362139", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pd.dismiss();
                        Toast.makeText(Drawer_Activity.this, R.string.internet_failed, Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("driver_id", driver_id);
                params.put("status", "0");
                Log.e("params", " Logout" + params);

                return params;
            }
        };
        // Each call creates its own request queue, as in the other two request methods.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(stringRequest);

    }

    /**
     * Cancels and purges the map fragment's static timer and sets it to null; the null check makes
     * repeat calls do nothing.
     */
    public void stopTimerTask() {
        //stop the timer, if it's not already null
        if (MapActivity.mTimer != null) {
            Log.e("TIMER", "timer canceled");
            MapActivity.mTimer.cancel();
            MapActivity.mTimer.purge();
            MapActivity.mTimer = null;
        }
    }


    /**
     * Cancels the map fragment's static async timer and its task; if either cancel throws, for
     * example because a field is null, the method logs and returns without purging.
     */
    public void stopAsyntaskClicked() {
        try {
            MapActivity.timerAsyncMap.cancel();
            MapActivity.timerTaskAsyncMap.cancel();
        } catch (Exception e) {
            Log.e("Ex ","timerAsync-"+e.toString());
            return;
        }
        // Purge only drops cancelled tasks from the timer's queue; an exception here is ignored.
        try {
            MapActivity.timerAsyncMap.purge();
        } catch (Exception ee) {

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
