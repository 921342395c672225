/*
 * Shows a finished ride's summary in a non-cancelable dialog and then resets the ride state kept
 * in the "Report" shared preferences. onCreate reads the trip values into fields, fills the
 * dialog's views, and only then blanks the passenger keys and sets "booking" to "end_ride". The
 * collect button returns to Drawer_Activity. summeryTask posts the same fields to the trip-history
 * endpoint. onBackPressed and onDestroy keep the driver here and make sure the addresses end up
 * blank however the activity closes.
 */
package com.talsato.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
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
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.talsato.WebServer.ServerAddress;

public class Ride_Summery extends AppCompatActivity {

    TextView textView_total_earning, textView_base_fare;
    TextView textView_total_amount, textView_distance, textView_total_time, textView_date, textView_service_charge;
    JustifiedTextView justifiedTextView_source, justifiedTextView_destination;
    FragmentManager fragmentManager;
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    Button button_collect_money;
    /**
     * Copies of the "Report" preference values taken in onCreate. A missing key becomes an empty
     * string, so every view and request parameter gets a non-null value.
     */
    String travel_time = "", total_time_amount = "", base_fare = "", total_fare = "", dist = "", currentTime = "", source_address = "", destination_address = "";
    String driver_email = "", user_email = "", current_date = "", date_time = "", ServiceCharge = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The activity sets no content view of its own. The summary layout is inflated into an
        // AlertDialog, and all view lookups below go through v rather than the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View v = getLayoutInflater().inflate(R.layout.activity_ride__summery, null);
        builder.setView(v);

        fragmentManager = getSupportFragmentManager();

        final AlertDialog customAlertDialog = builder.create();
        // Non-cancelable, so an outside touch or Back cannot close the dialog; the collect button
        // is the way out.
        customAlertDialog.setCancelable(false);

        sp = getSharedPreferences("Report", MODE_PRIVATE);
        editor = sp.edit();

        // These reads must come before the clearing at the end of onCreate, which blanks the
        // source and destination addresses. Reading afterwards would show empty addresses.
        travel_time = sp.getString("travel_time", "");
        total_time_amount = sp.getString("total_time_amount", "");
        base_fare = sp.getString("base_fare", "");
        total_fare = sp.getString("total_fare", "");
        dist = sp.getString("total_distance", "");
        currentTime = sp.getString("current_time", "");
        source_address = sp.getString("user_source_address", "");
        destination_address = sp.getString("user_destination_address", "");
        driver_email = sp.getString("driver_email", "");
        user_email = sp.getString("user_email", "");
        current_date = sp.getString("current_date", "");
        date_time = sp.getString("date_time", "");
        // The service-charge view is filled from the "time_fare_amount" key, not from a key named
        // after the service charge.
        ServiceCharge = sp.getString("time_fare_amount", "");

        Log.e("rrtimer", travel_time);
        Log.e("rrtotal_time_amount", total_time_amount);
        Log.e("rrbase_fare", base_fare);
        Log.e("rrtotal_fare", total_fare);
        Log.e("rrdist", dist);
        Log.e("rrcurrentTime", currentTime);
        Log.e("rrsource_address", source_address);
        Log.e("rrdestination_address", destination_address);
        Log.e("rrdriver_email", driver_email);
        Log.e("rruser_email", user_email);

        // earning , total amount
        textView_total_earning = (TextView) v.findViewById(R.id.total_money);

        //base fare
        textView_base_fare = (TextView) v.findViewById(R.id.base_fare);

        //service charge
        textView_service_charge = (TextView) v.findViewById(R.id.service_charge);

        //trip Date
        textView_date = (TextView) v.findViewById(R.id.tripe_date);

        //distance
        textView_distance = (TextView) v.findViewById(R.id.distance);

        //travel time
        textView_total_time = (TextView) v.findViewById(R.id.travel_time);

        //fare amount
        textView_total_amount = (TextView) v.findViewById(R.id.total_fare);

        //source
        justifiedTextView_source = (JustifiedTextView) v.findViewById(R.id.dialoge_source);

        //destination
        justifiedTextView_destination = (JustifiedTextView) v.findViewById(R.id.dialoge_destinaton);

        button_collect_money = (Button) v.findViewById(R.id.button_collect);


        // The earning view and the total-amount view both show total_fare.
        textView_total_earning.setText(total_fare);

        textView_total_amount.setText(total_fare);
        textView_distance.setText(dist);
        textView_total_time.setText(travel_time);

        textView_date.setText(date_time);
        textView_base_fare.setText(base_fare);
        textView_service_charge.setText(ServiceCharge);

        justifiedTextView_source.setText(source_address);
        justifiedTextView_destination.setText(destination_address);


        // Blanks the addresses again, opens Drawer_Activity and finishes this activity. The dialog
        // is dismissed too, since it belongs to this activity's window.
        button_collect_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                editor.putString("user_source_address", "");
                editor.putString("user_destination_address", "");
                editor.commit();

                Intent i = new Intent(Ride_Summery.this, Drawer_Activity.class);
                startActivity(i);
                finish();
                customAlertDialog.dismiss();
            }
        });


        // The dialog shows values already copied into the views, so the preference clearing below
        // does not change what is displayed.
        customAlertDialog.show();

        // Resets the per-ride keys for the next booking. commit writes synchronously, so any
        // activity started afterwards reads the reset values.
        editor.putString("user_name", "");
        editor.putString("user_contact", "");
        editor.putString("user_source_address", "");
        editor.putString("user_destination_address", "");

        editor.putString("btn_click", "");
        editor.putString("booking", "end_ride");
        editor.putString("location_changed", "start");
        editor.commit();

    }


    /**
     * Posts the trip fields as form parameters. fare_amount carries base_fare and total_amount
     * carries total_fare. The response is only parsed to check that it is JSON: on success the
     * addresses are blanked and Drawer_Activity opens; on a parse error or a failed request the
     * screen stays as it is.
     */
    private void summeryTask() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ServerAddress.InsertTripHistoryURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jobj = new JSONObject(response);

                            // These locals hide the activity's sp and editor fields but point at
                            // the same "Report" file.
                            SharedPreferences sp = getSharedPreferences("Report", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("user_source_address", "");
                            editor.putString("user_destination_address", "");
                            editor.commit();

                            Intent i = new Intent(Ride_Summery.this, Drawer_Activity.class);
                            startActivity(i);
                            finish();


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
                params.put("Content-Type", "application/json; charset=utf-8");

                params.put("driver_email", driver_email);
                params.put("user_email", user_email);
                params.put("fare_amount", base_fare);
                params.put("total_amount", total_fare);
                params.put("distance", dist);
                params.put("date", current_date);
                params.put("time", currentTime);
                params.put("total_travel_time", travel_time);

                Log.e("mapparamm ", "InsertTripHis- " + params);
                return params;
            }
        };

        // A new RequestQueue is built on every call, using the application context rather than the
        // activity.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
    }

    /**
     * super is not called, so Back never finishes this activity; it only shows a toast asking the
     * driver to collect the money.
     */
    @Override
    public void onBackPressed() {
        Toast.makeText(this, getResources().getString(R.string.user_collect_money), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onDestroy() {
        // Blanks the addresses whatever path ends this activity, including system destruction
        // without the button being pressed.
        super.onDestroy();

        SharedPreferences sp = getSharedPreferences("Report", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("user_source_address", "");
        editor.putString("user_destination_address", "");
        editor.commit();
    }
}
