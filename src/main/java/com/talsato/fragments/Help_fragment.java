/*
 * Lets a driver send an emergency help message: the text in the status field is posted, with the
 * driver id from the "Report" preferences, to the emergency endpoint. Two controls start the same
 * request. The emergency layout sends at once, while the cancel button first checks connectivity
 * and shows a progress dialog. A result of exactly "Sucessfully" opens Drawer_Activity and
 * finishes this screen; any other reply leaves the driver here, and a network error shows a toast.
 */
package com.talsato.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.talsato.activities.Drawer_Activity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.talsato.WebServer.ServerAddress;

public class Help_fragment extends AppCompatActivity {
    EditText editText_status;
    Button button_emergency;
    Button textView_cancel;
    /**
     * Created on the first send with the application context and reused for later taps.
     */
    RequestQueue requestQueue;
    FragmentManager fragmentManager;
    LinearLayout linearLayout_emergency;
    /**
     * Set only on the button path, so it stays null when the emergency layout sends first; both
     * callbacks check for null before dismissing.
     */
    ProgressDialog progressDialog;
    String driver_id = "", driver_email;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_help_fragment);
        // setStatusBarColor exists only from Lollipop (API 21), so older devices keep the default
        // status bar colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Do something for lollipop and above versions
            Window window = Help_fragment.this.getWindow();
            window.setStatusBarColor(ContextCompat.getColor(Help_fragment.this, R.color.black_color));
        }

        SharedPreferences sharedPreferences = getSharedPreferences("Report", MODE_PRIVATE);
        driver_email = sharedPreferences.getString("driver_email", "");
        // An empty string is posted as driver_id when no id is stored.
        driver_id = sharedPreferences.getString("driver_id", "");

        linearLayout_emergency = (LinearLayout) findViewById(R.id.emergency);
        editText_status = (EditText) findViewById(R.id.ride_status);
        button_emergency = (Button) findViewById(R.id.cancel);

        linearLayout_emergency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Sends with no connectivity check and no dialog; a failure still shows the
                // network-error toast.
                emergencyTask();
            }
        });

        button_emergency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Offline taps show a toast and send nothing.
                if (NetworkUtil.haveNetworkConnection(Help_fragment.this)) {

                    progressDialog = new ProgressDialog(Help_fragment.this);
                    progressDialog.setMessage(getResources().getString(R.string.login_progress));
                    // Cancelable, so the driver can close the dialog while the request is in
                    // flight; the reply is still handled afterwards.
                    progressDialog.setCancelable(true);
                    progressDialog.show();

                    emergencyTask();
                } else {
                    Toast.makeText(Help_fragment.this, R.string.no_internet, Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    private void emergencyTask() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ServerAddress.EmergencyHelpURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // the emergency layout sends without showing a dialog
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            JSONObject jobj = new JSONObject(response);
                            Log.e("response", response);
                            // The match is exact and case-sensitive; any other result string
                            // leaves the screen open with no message.
                            if (jobj.getString("result").equals("Sucessfully")) {

                                Intent intent = new Intent(Help_fragment.this, Drawer_Activity.class);
                                startActivity(intent);
                                // finish removes this screen from the task, so going back from the
                                // drawer does not land here again.
                                finish();


                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(Help_fragment.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                    }
                }

        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // The message is read when Volley builds the request body, not when the control is
                // tapped; an empty field posts an empty message.
                String message = editText_status.getText().toString();

                Map<String, String> params = new HashMap<>();

                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("driver_id", driver_id);

                params.put("message", message);

                Log.e("mapparam", String.valueOf(params));
                return params;
            }
        };

        try {
            // Any exception while creating the queue or adding the request is swallowed, so
            // nothing is sent and a shown dialog stays open.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());
            requestQueue.add(stringRequest);
        } catch (Exception e) {

        }
    }
}
