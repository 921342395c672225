/*
 * Lists the driver's accepted rides. On view creation it shows a non-cancelable progress dialog
 * and posts the driver id from the "Report" preferences to the accepted-ride endpoint. The reply
 * must be a JSON array: each element becomes a Details item appended to plist, and MyAdapter
 * builds one row per item from that list. The dialog is dismissed on both success and failure, and
 * an empty reply leaves the empty-text view showing.
 */
package com.talsato.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talsato.R;
import com.talsato.activities.Drawer_Activity;
import com.talsato.helper.Details;
import com.talsato.helper.OnBackPressedListener;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.talsato.WebServer.ServerAddress;

/**
 * A simple {@link Fragment} subclass.
 */
public class History_fragment extends android.support.v4.app.Fragment implements OnBackPressedListener {
    ListView listView;
    MyAdapter myAdapter;
    /**
     * Backing list for MyAdapter: created empty in each onCreateView and appended to only by the
     * response callback.
     */
    ArrayList<Details> plist;
    /**
     * Scratch fields reused for every array element while parsing; after the loop they hold the
     * last ride's values.
     */
    String source_address = "", destination_address = "", user_name = "", rating = "",
            total_distance = "", total_amount = "", date, user_image ,driver_email = "",driver_id = "";
    ProgressDialog pd;
    TextView textView_list_view;

    public History_fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        listView = (ListView) view.findViewById(R.id.listview);
        // ListView shows this empty view whenever its adapter is missing or has no items.
        listView.setEmptyView(view.findViewById(R.id.text_list));
        textView_list_view = (TextView) view.findViewById(R.id.text_list);
        plist = new ArrayList<>();
        myAdapter = new MyAdapter();
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Report", Context.MODE_PRIVATE);

        driver_email = sharedPreferences.getString("driver_email", "");
        driver_id = sharedPreferences.getString("driver_id", "");


        pd = new ProgressDialog(getActivity());
        pd.setMessage(getResources().getString(R.string.login_progress));
        // The driver cannot dismiss the dialog; only the two response callbacks close it.
        pd.setCancelable(false);
        pd.show();

        // The request is queued asynchronously, and the view is returned with the dialog still
        // showing.
        historyData();
        return view;
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(getActivity(), Drawer_Activity.class);
        startActivity(i);
    }


    private void historyData() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ServerAddress.FetchAcceptRideURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Dismissed before parsing, so the dialog closes even when the reply
                            // is not a valid array.
                            pd.dismiss();
                            Log.e("response", "accept ride- " + response);
                            // A reply that is a JSON object instead of an array throws
                            // JSONException, and the list stays empty.
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Log.e("response", response);
                                // A missing key in any element throws and stops the loop; earlier
                                // elements stay in the list, and the empty-list check below is
                                // skipped.
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                user_name = jsonObject.getString("name");
                                total_amount = jsonObject.getString("total_amount");
                                total_distance = jsonObject.getString("distance");
                                source_address = jsonObject.getString("source_add");
                                destination_address = jsonObject.getString("destination_add");
                                // Date and time are joined with a spaced comma, so date D and time
                                // T show as "D , T".
                                date = jsonObject.getString("date") + " , " + jsonObject.getString("time");
                                rating = jsonObject.getString("rating");


                                // Arguments go in the order amount, distance, source, destination,
                                // date, rating, name, which must match the Details constructor.
                                Details history_item = new Details(total_amount, total_distance, source_address,
                                        destination_address, date, rating, user_name);
                                plist.add(history_item);
                                // The adapter is attached only once the first element has been
                                // added; setting the same adapter again for later elements
                                // refreshes the list.
                                listView.setAdapter(myAdapter);
                                myAdapter.notifyDataSetChanged();
                            }

                            // The adapter is still null only when the array was empty, so the list
                            // is hidden and the empty text is shown explicitly.
                            if (listView.getAdapter() == null) {
                                listView.setVisibility(View.GONE);
                                textView_list_view.setVisibility(View.VISIBLE);
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // the dialog is not cancelable, so close it on failure too
                        pd.dismiss();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("driver_id", driver_id);


                return params;
            }
        };

        // A fresh queue is created for each call and held only in this local.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    /**
     * Adapter over plist that builds a new row on every getView call.
     */
    private class MyAdapter extends BaseAdapter {
        View v;

        @Override
        public int getCount() {
            return plist.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the Details object.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            try {
                // convertView is not reused, so every row is inflated anew.
                v = getActivity().getLayoutInflater().inflate(R.layout.history_raw, parent, false);
                TextView textView_user_name = (TextView) v.findViewById(R.id.his_user_name);
                TextView textView_date = (TextView) v.findViewById(R.id.history_date);
                TextView textView_cash = (TextView) v.findViewById(R.id.history_payment);
                TextView textView_rating = (TextView) v.findViewById(R.id.history_rating);

                TextView textView_distance = (TextView) v.findViewById(R.id.distance);
                RatingBar ratingBar = (RatingBar) v.findViewById(R.id.history_simpleRatingBar);
                JustifiedTextView source_view = (JustifiedTextView) v.findViewById(R.id.history_source);
                JustifiedTextView destination_view = (JustifiedTextView) v.findViewById(R.id.history_destinaton);


                textView_cash.setText(plist.get(position).getTotal_amount());
                textView_date.setText(plist.get(position).getDate());

                textView_distance.setText(plist.get(position).getTotal_distance());
                source_view.setText(plist.get(position).getSource_address());
                destination_view.setText(plist.get(position).getDestination_address());
                textView_user_name.setText(plist.get(position).getUsername());

                textView_rating.setText(plist.get(position).getRating());
                // The rating text is parsed as a float for the stars, so "4.5" fills four and a
                // half stars. A non-numeric rating throws, and the catch swallows it after the
                // texts are already set.
                ratingBar.setRating(Float.parseFloat(plist.get(position).getRating()));


            } catch (Exception ex) {
            }


            return v;
        }


    }

}
