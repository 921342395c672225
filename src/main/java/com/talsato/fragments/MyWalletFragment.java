/*
 * Driver wallet screen. On creation it reads driver_id from the Report preferences and, when
 * online, posts two form requests with Volley: one for the balance shown at the top and one for
 * past transactions listed below. Each request builds its params map from driver_id when Volley
 * asks for the body. Errors are only logged, leaving the balance text and list as they were.
 * Responses arrive on the main thread and update the views created in onCreateView.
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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talsato.Model.TransactionHistory;
import com.talsato.R;
import com.talsato.Util.NetworkUtil;
import com.talsato.WebServer.ServerAddress;
import com.talsato.activities.Drawer_Activity;
import com.talsato.helper.OnBackPressedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletFragment extends Fragment implements OnBackPressedListener {

    TextView textView_balance;
    ListView listView;
    MyAdapter myAdapter;
    /**
     * Backing list for MyAdapter, created empty on each onCreateView and only appended to by
     * transactionData.
     */
    ArrayList<TransactionHistory> plist;
    /**
     * Must be set before the requests are queued, since both send whatever value it holds when
     * they are sent.
     */
    String driver_id = "";

    public MyWalletFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_wallet, container, false);
        textView_balance = (TextView) view.findViewById(R.id.wallet_balance);
        listView = (ListView) view.findViewById(R.id.wallet_listview);
        // The empty view stays visible while plist is empty, both before transactions load and
        // when none come back.
        listView.setEmptyView(view.findViewById(R.id.wallet_empty));
        plist = new ArrayList<>();
        myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);

        // A missing key gives an empty id, which is still sent with both requests.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Report", Context.MODE_PRIVATE);
        driver_id = sharedPreferences.getString("driver_id", "");

        // Connectivity is checked once. When offline, only a toast is shown and nothing is
        // fetched.
        if (NetworkUtil.haveNetworkConnection(getActivity())) {
            balanceData();
            transactionData();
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

    private void balanceData() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ServerAddress.fetchBalanceURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("response", "balance- " + response);
                            JSONObject jobj = new JSONObject(response);
                            // Only a result of exactly "success" replaces the balance text.
                            // Anything else leaves it as the layout set it.
                            if (jobj.getString("result").equals("success")) {
                                // Shows the balance as the server's text, with no formatting.
                                textView_balance.setText(jobj.getString("balance"));
                            }
                        } catch (JSONException e) {
                            Log.e("balance", e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("balance", "error- " + error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Built inside getParams, so the request carries the driver_id held when Volley
                // asks for the body.
                Map<String, String> params = new HashMap<>();
                params.put("driver_id", driver_id);
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    private void transactionData() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ServerAddress.FetchWalletTransactionURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("response", "wallet transaction- " + response);
                            // Expects a bare JSON array. Each entry needs all six fields;
                            // getString returns numbers as text and throws on a missing key, which
                            // the catch below logs.
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // The six fields map in order onto the TransactionHistory
                                // constructor, and the adapter reads them back through the
                                // matching getters.
                                plist.add(new TransactionHistory(jsonObject.getString("date"),
                                        jsonObject.getString("booking_id"), jsonObject.getString("source_add"),
                                        jsonObject.getString("destination_add"), jsonObject.getString("earning"),
                                        jsonObject.getString("commission")));
                            }
                            // Notifies only after the whole array is read, so the list redraws
                            // once.
                            myAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            Log.e("wallet transaction", e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("wallet transaction", "error- " + error);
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

        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    /**
     * List adapter over plist that fills each row from one TransactionHistory; item ids are
     * positions.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return plist.size();
        }

        @Override
        public Object getItem(int position) {
            return plist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A given convertView is reused, and every text view is set again, so no value from an
            // earlier row remains.
            if (v == null) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.wallet_row, parent, false);
            }
            // Each line after the date goes through a string resource with one format argument, so
            // labels such as the booking prefix come from resources rather than from the data.
            TransactionHistory item = plist.get(position);
            ((TextView) v.findViewById(R.id.wallet_row_date)).setText(item.getTr_date());
            ((TextView) v.findViewById(R.id.wallet_row_booking)).setText(v.getResources().getString(R.string.wallet_booking, item.getTr_bookid()));
            ((TextView) v.findViewById(R.id.wallet_row_from)).setText(v.getResources().getString(R.string.wallet_from, item.getTr_fromadd()));
            ((TextView) v.findViewById(R.id.wallet_row_to)).setText(v.getResources().getString(R.string.wallet_to, item.getTr_toaddress()));
            ((TextView) v.findViewById(R.id.wallet_row_earning)).setText(v.getResources().getString(R.string.wallet_earning, item.getTr_earning()));
            ((TextView) v.findViewById(R.id.wallet_row_commission)).setText(v.getResources().getString(R.string.wallet_commission, item.getTr_comission()));
            return v;
        }
    }
}
