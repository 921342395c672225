/*
 * Shows a ride request offered to the driver and lets the driver accept it or go on to cancel it.
 * onCreateView binds the views and calls notifyTask, which posts the saved driver_id and fills the
 * rider's name, contact, source and destination from the reply, or switches to the no-data layout.
 * Accepting runs acceptTask, which sends the driver_id, the status "accept" and the user_id taken
 * from that reply. When the server confirms, it starts adminStatus, writes the rider fields into
 * the "Report" preferences and opens Drawer_Activity. The user_* fields carry the ride from
 * notifyTask's reply into acceptTask.
 */
package com.talsato.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talsato.R;
import com.talsato.WebServer.ServerAddress;
import com.talsato.activities.CancelRide;
import com.talsato.activities.Drawer_Activity;
import com.talsato.helper.OnBackPressedListener;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification_fragment extends Fragment implements OnBackPressedListener {
    /**
     * status holds Driver_status from the latest notify reply and is only logged here.
     */
    String message,regId,status;
    FragmentManager fragmentManager;
    Button button_accept,button_cancel;
    /**
     * The user_* fields stay null until a successful notifyTask reply sets them; acceptTask then
     * sends user_id and saves the rest. driver_id is read from preferences both in onCreateView
     * and in notifyTask's getParams.
     */
    String user_name,user_id,user_contact,user_email,user_source_address,user_destination_address,driver_id,driver_email;
    JustifiedTextView justifiedTextView,justifiedTextView_desti;
    LinearLayout linearLayout_data,linearLayout_nodata;
    TextView textView_name,textView_contact;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_custom_alert, container, false);
        SharedPreferences preferences = getActivity().getSharedPreferences("Report",Context.MODE_PRIVATE);
        preferences.getString("user_name","");
        preferences.getString("user_contact","");
        // These locals shadow the fields of the same names, so the values read here are only
        // logged and the fields are left unset.
        String user_source_address = preferences.getString("user_source_address","");
        String user_destination_address = preferences.getString("user_destination_address","");
        Log.e("user_source_address", user_source_address);
        Log.e("user_destination", user_destination_address);
        preferences.getString("driver_email","");
        // This assignment targets the field, so acceptTask and adminStatus can send driver_id even
        // though their getParams do not read preferences.
        driver_id = preferences.getString("driver_id","");
        linearLayout_data = (LinearLayout) view.findViewById(R.id.data);
        linearLayout_nodata =(LinearLayout) view.findViewById(R.id.nodata);
        justifiedTextView = (JustifiedTextView) view.findViewById(R.id.text_dialoge);
        textView_name = (TextView) view.findViewById(R.id.user_name);
        textView_contact = (TextView) view.findViewById(R.id.user_contact);
        button_cancel = (Button) view.findViewById(R.id.button_cancel);
        button_accept = (Button) view.findViewById(R.id.button_accept);
        // Only the success branch in notifyTask's listener turns this back on. A failed,
        // unparsable or non-successful reply leaves it off for the life of the view.
        button_accept.setEnabled(false);
        justifiedTextView_desti=(JustifiedTextView) view.findViewById(R.id.text_dialoge_destinaton);
        // The fetch is asynchronous, so the views keep their layout defaults, and accept stays
        // off, until the reply arrives.
        notifyTask();
        button_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The driver is reported busy once the server confirms. user_id is set only after
                // a successful notifyTask reply.
                acceptTask();

            }
        });
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity is not finished, so pressing back in CancelRide returns to this
                // offer.
                Intent intent = new Intent(getActivity(), CancelRide.class);
                startActivity(intent);


            }
        });

        return view;
    }

    public void notifyTask(){
        // Volley sends the map from getParams as a form-encoded POST body. The listener runs on
        // the main thread, so it can update the views directly.
        StringRequest volleyrequest = new StringRequest(Request.Method.POST, ServerAddress.NotifyUserURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("res ", "notify user - " + response);
                        try {
                            JSONObject jobj = new JSONObject(response);
                            Log.e("res ", "notify user - " + response);
                            // Driver_status is read before result is checked. If the key is
                            // missing, getString throws, and the catch skips both branches, so
                            // neither layout changes.
                            status = jobj.getString("Driver_status");
                            Log.e("status", status);
                            // The match is exact and case-sensitive. For example, "successfull" or
                            // any other result hides the data layout and shows the no-data layout.
                            if (jobj.get("result").equals("Successfull")) {
                                user_name = jobj.getString("name");
                                user_id = jobj.getString("user_id");
                                user_contact = jobj.getString("contact");
                                user_email = jobj.getString("Email");
                                user_source_address = jobj.getString("Source_Address");
                                user_destination_address = jobj.getString("Destinstion_add");

                                justifiedTextView.setText(user_source_address);
                                textView_name.setText(user_name);
                                textView_contact.setText(user_contact);
                                justifiedTextView_desti.setText(user_destination_address);
                                button_accept.setEnabled(true);
                            } else {
                                linearLayout_data.setVisibility(View.GONE);
                                linearLayout_nodata.setVisibility(View.VISIBLE);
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
                // The preferences are read again when the request body is built, so the latest
                // saved driver_id is used and the field is overwritten. driver_email is read but
                // not sent.
                SharedPreferences preferences = getActivity().getSharedPreferences("Report",Context.MODE_PRIVATE);
                driver_id = preferences.getString("driver_id","");
                driver_email = preferences.getString("driver_email","");
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("driver_id", driver_id);
                Log.e("notificationparams", String.valueOf(params));
                return params;
            }
        };
        // Each call creates its own RequestQueue from the host activity.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(volleyrequest);
    }

    /**
     * Posts the accept decision for the rider loaded by notifyTask. The button is enabled only
     * after that reply, so user_id has been set by the time this runs.
     */
    private void acceptTask() {
        StringRequest volleyrequest = new StringRequest(Request.Method.POST, ServerAddress.ConfirmNotificationURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {

                            JSONObject jobj = new JSONObject(response);
                            Log.e("result", response);

                            // Only the result "successfully" confirms, and only while this screen
                            // is still open: then the driver is reported busy, the ride details
                            // from notifyTask are saved and this screen is replaced. Any other
                            // reply, or one that is not JSON, saves nothing.
                            if (!jobj.get("result").equals("successfully") || getActivity() == null) {
                                return;
                            }
                            // The busy-status request is queued before the preferences are written
                            // and the screen is left. Its reply does not affect anything that
                            // follows.
                            adminStatus();
                            SharedPreferences preferences = getActivity().getSharedPreferences("Report", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            // The keys match the ones onCreateView reads, so the next time this
                            // fragment is created it logs the accepted ride's addresses.
                            editor.putString("user_name",user_name);
                            editor.putString("user_id",user_id);
                            editor.putString("user_contact",user_contact);
                            editor.putString("user_email",user_email);
                            editor.putString("user_source_address",user_source_address);
                            editor.putString("user_destination_address",user_destination_address);
                            Log.e("user_source_address",user_source_address);
                            editor.putString("user_destination_address",user_destination_address);
                            Log.e("user_destination_addres",user_destination_address);
                            // commit writes synchronously, so the values are on disk before
                            // Drawer_Activity starts and can read them.
                            editor.commit();
                            Intent intent = new Intent(getActivity(), Drawer_Activity.class);

                            startActivity(intent);

                            // Finishing the host activity removes this offer from the back stack,
                            // so back from Drawer_Activity cannot show it again.
                            getActivity().finish();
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

                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                // The values are read when Volley builds the body, which happens after this method
                // returns.
                params.put("driver_id", driver_id);
                params.put("driver_status","accept");
                params.put("user_id",user_id);
                Log.e("acceptparams", String.valueOf(params));
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(volleyrequest);
    }

    /**
     * Posts the driver_id with ride_status "busy". acceptTask calls this only on a confirmed
     * accept.
     */
    private void adminStatus() {
        StringRequest volleyrequest = new StringRequest(Request.Method.POST, ServerAddress.DriverAdminStatusURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            // If the reply is not JSON, this constructor throws and only the stack
                            // trace is printed.
                            JSONObject jobj = new JSONObject(response);
                            // The whole raw reply text is compared here, not a JSON field, and a
                            // match does nothing.
                            if (response.equals("successfully update")){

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

                Map<String, String> params = new HashMap<String, String>();
                // Like the other requests, this sends Content-Type as an ordinary form field next
                // to the real parameters.
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("driver_id", driver_id);
                params.put("ride_status","busy");
                Log.e("mapparam", String.valueOf(params));
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(volleyrequest);
    }
    @Override
    public void onBackPressed() {

        // Drawer_Activity is started on top without finishing the host activity, so the offer
        // stays beneath it in the back stack.
        Intent intent = new Intent(getActivity(), Drawer_Activity.class);
        startActivity(intent);
    }

}
