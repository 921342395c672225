/*
 * Driver membership screen. On creation it reads driver_id from the Report preferences and, when
 * online, requests the plan status, the days left and the list of plans, filling two text views
 * and a list. Each plan row's buy button posts a payment. Only a paid answer with a transaction_id
 * leads to the activation request, after which status and days are fetched again. Every request
 * goes through post(), a form POST with Volley that only logs errors. Responses come back on the
 * main thread in whatever order the server answers.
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talsato.Model.MembershipPlanBean;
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

public class MemberShipFragment extends Fragment implements OnBackPressedListener {

    /**
     * Set from getActivity() in onCreateView and used by every callback and by post(), so none of
     * them may run before the view is created.
     */
    Context context;
    TextView textView_status, textView_days;
    ListView listView;
    MyAdapter myAdapter;
    /**
     * Backing list for MyAdapter, created empty on each onCreateView and only ever appended to.
     */
    ArrayList<MembershipPlanBean> plist;
    /**
     * Stays empty if the Report file has no driver_id, and an empty id is still sent with every
     * request.
     */
    String driver_id = "";

    public MemberShipFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_membership, container, false);
        context = getActivity();
        textView_status = (TextView) view.findViewById(R.id.membership_status);
        textView_days = (TextView) view.findViewById(R.id.membership_days);
        listView = (ListView) view.findViewById(R.id.membership_listview);
        // The empty view shows while plist is empty, both while plans are loading and when none
        // arrive.
        listView.setEmptyView(view.findViewById(R.id.membership_empty));
        plist = new ArrayList<>();
        myAdapter = new MyAdapter();
        listView.setAdapter(myAdapter);

        // Mode 0 is Context.MODE_PRIVATE. MyWalletFragment reads the same file and key.
        SharedPreferences sharedPreferences = context.getSharedPreferences("Report", 0);
        driver_id = sharedPreferences.getString("driver_id", "");

        // Connectivity is checked once. When offline, nothing is requested and the screen stays
        // empty until it is created again.
        if (NetworkUtil.haveNetworkConnection(context)) {
            statusData();
            plansData();
        } else {
            Toast.makeText(context, R.string.internet_failed, Toast.LENGTH_SHORT).show();
        }
        return view;
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(getActivity(), Drawer_Activity.class);
        startActivity(i);
    }

    /** Plan status and days left. */
    private void statusData() {
        // Both requests share this one map, and post() returns it as the body when Volley asks, so
        // it must not change after being passed.
        Map<String, String> params = new HashMap<>();
        params.put("driver_id", driver_id);
        post(ServerAddress.MemberShipStatusURL, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    String status = new JSONObject(response).getString("status");
                    // Any status other than exactly "Active", including a different case, shows
                    // the inactive text.
                    textView_status.setText(status.equals("Active") ? R.string.membership_active : R.string.membership_inactive);
                } catch (JSONException e) {
                    Log.e("membership status", e.toString());
                }
            }
        });
        post(ServerAddress.planRemainingdaysURL, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jobj = new JSONObject(response);
                    // A result other than "success" leaves the days text unchanged. days is
                    // inserted as text into the membership_days_left format.
                    if (jobj.getString("result").equals("success")) {
                        textView_days.setText(context.getString(R.string.membership_days_left, jobj.getString("days")));
                    }
                } catch (JSONException e) {
                    Log.e("membership days", e.toString());
                }
            }
        });
    }

    private void plansData() {
        Map<String, String> params = new HashMap<>();
        params.put("driver_id", driver_id);
        // Expects a bare JSON array of plans. getString also accepts numeric fields and returns
        // their text.
        post(ServerAddress.fetchmembershipplanurl, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Plans are appended, so a second call to plansData would list every plan
                        // twice.
                        plist.add(new MembershipPlanBean(jsonObject.getString("id"),
                                jsonObject.getString("plan_name"), jsonObject.getString("plan_charge")));
                    }
                    myAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    Log.e("membership plans", e.toString());
                }
            }
        });
    }

    /** Pays for the plan; only a paid answer goes on to activate it. */
    private void buyPlan(final MembershipPlanBean plan) {
        Map<String, String> params = new HashMap<>();
        params.put("driver_id", driver_id);
        // The amount sent is the plan's charge exactly as the server listed it.
        params.put("plan_id", plan.getPlanid());
        params.put("amount", plan.getPlancharge());
        post(ServerAddress.PaymentURL, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Stays null unless result is exactly "paid" and transaction_id is present. Other
                // results, a missing field and unparsable text all end in the failure toast.
                String transaction_id = null;
                try {
                    JSONObject jobj = new JSONObject(response);
                    if (jobj.getString("result").equals("paid")) {
                        transaction_id = jobj.getString("transaction_id");
                    }
                } catch (JSONException e) {
                    Log.e("membership payment", e.toString());
                }
                if (transaction_id != null) {
                    activatePlan(plan, transaction_id);
                } else {
                    Toast.makeText(context, R.string.membership_payment_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void activatePlan(MembershipPlanBean plan, String transaction_id) {
        Map<String, String> params = new HashMap<>();
        params.put("driver_id", driver_id);
        params.put("plan_id", plan.getPlanid());
        params.put("transaction_id", transaction_id);
        post(ServerAddress.ActiveMemberShipURL, params, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A missing result field is a parse error: it is logged and no toast is shown.
                    boolean success = new JSONObject(response).getString("result").equals("success");
                    Toast.makeText(context, success ? R.string.membership_activated : R.string.membership_activation_failed,
                            Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    Log.e("membership activate", e.toString());
                }
                // Refreshes status and days whatever the activation answer was, even after a parse
                // error.
                statusData();
            }
        });
    }

    /**
     * Used by every request on this screen: a form-encoded POST of params whose listener runs on
     * the main thread. Failures are only logged, so the views keep their previous values.
     */
    private void post(final String url, final Map<String, String> params, Response.Listener<String> listener) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("membership", url + " error- " + error);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Log.e("param", url + " " + params);
                return params;
            }
        };
        Volley.newRequestQueue(context).add(stringRequest);
    }

    /**
     * List adapter over plist; item ids are simply positions.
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
            // Rows are recycled through convertView, so every field below is set again for each
            // position.
            if (v == null) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.membership_row, parent, false);
            }
            final MembershipPlanBean plan = plist.get(position);
            ((TextView) v.findViewById(R.id.membership_row_name)).setText(plan.getPlanName());
            ((TextView) v.findViewById(R.id.membership_row_charge)).setText(plan.getPlancharge());
            // A new listener is set on each bind, so a recycled row buys the plan it now shows,
            // not the one it held before.
            v.findViewById(R.id.membership_row_buy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Connectivity is checked again at click time, since it may have changed after
                    // the screen opened.
                    if (NetworkUtil.haveNetworkConnection(context)) {
                        buyPlan(plan);
                    } else {
                        Toast.makeText(context, R.string.internet_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return v;
        }
    }
}
