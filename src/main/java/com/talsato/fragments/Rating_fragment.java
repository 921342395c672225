/*
 * Shows the signed-in driver's rating. When the view is created it reads driver_id from the
 * "Report" preferences and, if there is a network connection, POSTs that id to the rating URL with
 * Volley. A "success" reply fills the rating text, the star bar and the trips-count line. Any
 * other result, a JSON error or a Volley error is only logged, and the views keep whatever the
 * layout gave them. Pressing back starts the drawer home activity.
 */
package com.talsato.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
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
import com.talsato.WebServer.ServerAddress;
import com.talsato.activities.Drawer_Activity;
import com.talsato.helper.OnBackPressedListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Rating_fragment extends Fragment implements OnBackPressedListener {

    /**
     * Filled in onCreateView and written only later, from the Volley response listener.
     */
    TextView textView_rating, textView_total_rating;
    RatingBar ratingBar;
    /**
     * Starts empty. onCreateView sets it from preferences before ratingData runs, so getParams
     * sends the stored id, or "" if none was saved.
     */
    String driver_id = "";

    public Rating_fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rating, container, false);
        textView_rating = (TextView) view.findViewById(R.id.rating_value);
        textView_total_rating = (TextView) view.findViewById(R.id.rating_total);
        ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);

        // Same preferences file the sign-in data is kept in; the tests write driver_id there too.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Report", Context.MODE_PRIVATE);
        driver_id = sharedPreferences.getString("driver_id", "");

        // Without a connection no request is sent at all; only the toast shows.
        if (NetworkUtil.haveNetworkConnection(getActivity())) {
            ratingData();
        } else {
            Toast.makeText(getActivity(), R.string.internet_failed, Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(getActivity(), Drawer_Activity.class);
        startActivity(i);
    }

    private void ratingData() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ServerAddress.FetchRatingDetailURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("response", "rating- " + response);
                            JSONObject jobj = new JSONObject(response);
                            // getString throws JSONException when "result" is missing; the catch
                            // below turns that into a log line.
                            if (jobj.getString("result").equals("success")) {
                                String rating = jobj.getString("rating");
                                textView_rating.setText(rating);
                                // The same text is shown as-is and parsed as a float; for example
                                // "4.5" is displayed as 4.5 and sets the bar to 4.5.
                                ratingBar.setRating(Float.parseFloat(rating));
                                // total_rating is substituted into the rating_trips_count format
                                // string.
                                textView_total_rating.setText(textView_total_rating.getResources().getString(R.string.rating_trips_count, jobj.getString("total_rating")));
                            }
                        } catch (JSONException e) {
                            Log.e("rating", e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("rating", "error- " + error);
                    }
                }
        ) {
            // Volley calls this when it builds the POST body, so driver_id is read when the
            // request is sent.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("driver_id", driver_id);
                return params;
            }
        };

        // Each call builds a fresh queue for its one request.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }
}
