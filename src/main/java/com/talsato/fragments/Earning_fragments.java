/*
 * Shows a driver's earnings summary. When the view is created, it reads the driver id and
 * last-trip values from the "Report" preferences and builds English "dd MMM yyyy" date strings for
 * today, seven days ago and one month ago. It then queues five independent Volley POST requests
 * for today's, weekly, monthly, total and last-ride figures. All five share one lazily created
 * RequestQueue, and each response callback writes straight into its own TextView, so the cards
 * fill in whatever order the server answers. The date fields must be set before the requests are
 * queued, because each request's getParams reads them when Volley builds the body.
 */
package com.talsato.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.talsato.helper.OnBackPressedListener;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.talsato.WebServer.ServerAddress;

/**
 * A simple {@link Fragment} subclass.
 */
public class Earning_fragments extends Fragment implements OnBackPressedListener
{
    /**
     * current_date and month_date are set in onCreateView before any request is queued, and the
     * requests' getParams read them later at send time.
     */
    String distance, time, received_cash, via,current_date,month_date,week_date;
    private int mYear, mMonth, mDay;
    TextView textView_total_earning, textView_today, textView_weekly,
            textView_monthly, textView_received_cash, textView_via, textView_distance, textView_time;
    Handler handler;
    /**
     * Ends up holding the date seven days before today; weekData sends it as the start of the week
     * range.
     */
    String formattedDate;
    /**
     * One queue shared by all five requests: whichever request method runs first creates it, and
     * onDestroy stops it.
     */
    RequestQueue requestQueue;
    /**
     * Amounts arrive from the server as raw strings; a JSON null arrives as the text "null", which
     * the callbacks show as 0.
     */
    String driver_id = "", today_amount = "", weekly_total_amount = "", month_total_amount = "",
            total_amount = "",driver_email;
    public Earning_fragments() {
        // Required empty public constructor
    }

    /**
     * Builds the view, reads stored values, computes the date strings and queues the five
     * requests, then returns the view at once, before any response has arrived.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_earning_fragments, container, false);
        // The "Report" preferences supply the driver id sent with every request; if no id is
        // stored, each request posts an empty driver_id.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Report", Context.MODE_PRIVATE);
        received_cash = sharedPreferences.getString("total_fare", "");
        // Falls back to the text "cash" when no payment method is stored, and that value goes
        // straight into the received-via field.
        via = sharedPreferences.getString("cash", "cash");
        distance = sharedPreferences.getString("total_distance", "");
        time = sharedPreferences.getString("current_time", "");
        driver_id = sharedPreferences.getString("driver_id", "");
        driver_email = sharedPreferences.getString("driver_email", "");

        Log.e("driver_email", driver_email);
        Log.e("received_cash", received_cash);
        Log.e("via", via);
        Log.e("distance", distance);
        Log.e("time", time);
        textView_total_earning = (TextView) view.findViewById(R.id.total_earning);
        textView_today = (TextView) view.findViewById(R.id.today);
        textView_weekly = (TextView) view.findViewById(R.id.week);
        textView_monthly = (TextView) view.findViewById(R.id.month);
        textView_received_cash = (TextView) view.findViewById(R.id.received);
        textView_via = (TextView) view.findViewById(R.id.received_via);
        textView_distance = (TextView) view.findViewById(R.id.Distance);
        textView_time = (TextView) view.findViewById(R.id.time);

        textView_via.setText(via);

        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so January reads as 0.
        mMonth = c.get(Calendar.MONTH); // current month by integer
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // Locale.ENGLISH keeps month abbreviations in English whatever the device language, so the
        // server always receives a two-digit day, a three-letter English month and a four-digit
        // year.
        final SimpleDateFormat sdf_date = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE");
        current_date = sdf_date.format(c.getTime());        // current date
        Log.e("today_date",current_date);

        long week_ago_millis = (System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000);

        Time week_ago_time = new Time();
        week_ago_time.set(week_ago_millis);
        formattedDate = sdf_date.format(c.getTime());
        Log.e("formattedDate",formattedDate);




        Calendar current_m_date = Calendar.getInstance();
        // Calendar.add clamps the day when the earlier month is shorter, so the 31st minus one
        // month becomes that month's last day, such as the 30th.
        current_m_date.add(Calendar.MONTH, -1);
        final SimpleDateFormat sdf_month_date = new SimpleDateFormat("dd MMM yyyy");
        // Formatted with the English-locale sdf_date, so month_date has the same text form as
        // current_date.
        month_date = sdf_date.format(current_m_date.getTime());// one month ago
        Log.e("month_date-",month_date);

        Calendar current_week_date = Calendar.getInstance();
        // Subtracting seven days rolls the month and year back as needed, so the week start is
        // right across month and year boundaries.
        current_week_date.add(Calendar.DATE, -7);
        final SimpleDateFormat sdf_week_date = new SimpleDateFormat("dd MMM yyyy");
        // This is the value of formattedDate that weekData later sends as s_date.
        formattedDate = sdf_date.format(current_week_date.getTime());
        Log.e("week_date-",formattedDate);

        // These calls only queue requests and return immediately; Volley delivers the responses
        // later on the main thread, in no guaranteed order.
        todayData();            // get today's data if available
        weekData();
        monthData();
        totalData();
        LastRideData();

        return view;
    }

    /**
     * Opens Drawer_Activity as a new screen instead of popping the back stack.
     */
    @Override
    public void onBackPressed()
    {
        Intent i = new Intent(getActivity(), Drawer_Activity.class);
        startActivity(i);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The queue is null when no request method reached its creation step; stopping it halts
        // its dispatchers, so requests still waiting are not sent.
        if (requestQueue != null) requestQueue.stop();
    }


    /**
     * Fetches the driver's last ride and shows the server's received, distance and time strings
     * unchanged.
     */
    private void LastRideData()
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ServerAddress.DriverLastRideURL,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("response", "Last Ride- " + response);
                            // All three keys are read before any view is set, so a single missing
                            // key throws JSONException and leaves all three views untouched.
                            JSONObject jobj = new JSONObject(response);

                            // These locals shadow the fields of the same name; the fields read
                            // from preferences are not changed.
                            String recive           = jobj.getString("recive");
                            String distance         = jobj.getString("distance");
                            String time             = jobj.getString("time");

                            textView_received_cash.setText(recive);
                            textView_distance.setText(distance);
                            textView_time.setText(time);


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    // Network failures are ignored here, as in the other earning requests, so the
                    // views keep their layout text.
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {

                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                // Volley calls getParams when it builds the form-encoded POST body, so driver_id
                // is read at send time, not when the request is created.
                Map<String, String> params = new HashMap<String, String>();

                params.put("Content-Type", "application/json; charset=utf-8");

                params.put("driver_id", driver_id);

                Log.e("param ", "Last Ride- " + params);
                return params;
            }
        };

        try
        {
            // The first request method to run creates the queue and later ones reuse it; any
            // exception here is swallowed, and the request is then never sent.
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
            requestQueue.add(stringRequest);
        }
        catch (Exception e)
        {

        }

    }


    /**
     * Posts driver_id and today's date, then shows today's total rounded to at most two decimals.
     */
    private void todayData()
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ServerAddress.DriverPerDayEarningURL,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jobj = new JSONObject(response);
                            Log.e("response", "Today- " + response);
                            // Any result other than exactly "success" leaves the today view
                            // unchanged.
                            if(jobj.getString("result").equals("success"))
                            {
                                today_amount = jobj.getString("total_amount");
                                // org.json's getString turns a JSON null into the text "null", so
                                // that case shows 0 instead of reaching parseFloat.
                                if (today_amount.equals("null")) {

                                    textView_today.setText("0");
                                } else
                                {


                                    // The pattern #.## keeps up to two decimals and drops trailing
                                    // zeros: 125.456 shows as 125.46, 100.0 as 100 and 12.5 as
                                    // 12.5.
                                    DecimalFormat df = new DecimalFormat("#.##");
                                    // A non-numeric value throws NumberFormatException, which is
                                    // caught below and leaves the view as it was.
                                    float amount = Float.parseFloat(today_amount);
                                    textView_today.setText(df.format(amount));


                                }


                            }

                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("Content-Type", "application/json; charset=utf-8");

                params.put("driver_id", driver_id);
                params.put("date", current_date);

                Log.e("mapparam", String.valueOf(params));
                return params;
            }
        };

        try {
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
            requestQueue.add(stringRequest);
        } catch (Exception e) {

        }
    }

    /**
     * Posts the range from formattedDate (s_date, seven days ago) to current_date (e_date, today)
     * and shows the weekly total with the same rounding as today's.
     */
    private void weekData()
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ServerAddress.DriverPerWeekEarningURL,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONObject jobj = new JSONObject(response);
                            Log.e("response", "Week- " + response);
                            if(jobj.getString("result").equals("success"))
                            {


                                weekly_total_amount = jobj.getString("total_amount");
                                // Same null handling as the today card: a JSON null shows 0.
                                if (weekly_total_amount.equals("null"))
                                {

                                    textView_weekly.setText("0");
                                } else
                                {
                                    DecimalFormat df = new DecimalFormat("#.##");
                                    float amount = Float.parseFloat(weekly_total_amount);
                                    textView_weekly.setText(df.format(amount));
                                }


                            }

                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("Content-Type", "application/json; charset=utf-8");


                params.put("driver_id", driver_id);
                // formattedDate is read here at send time, so it holds the seven-days-ago value
                // that onCreateView set last.
                params.put("s_date", formattedDate);
                params.put("e_date", current_date);


                Log.e("param", " week: " + params);
                return params;
            }
        };

        try {
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
            requestQueue.add(stringRequest);
        } catch (Exception e) {

        }
    }

    /**
     * Posts only an end date, today, and shows the overall total with the same two-decimal
     * rounding.
     */
    private void totalData()
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ServerAddress.DriverTotalEarningURL,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jobj = new JSONObject(response);
                            Log.e("response", response);
                            if(jobj.getString("result").equals("success"))
                            {
                                total_amount = jobj.getString("total_amount");
                                if (total_amount.equals("null")) {

                                    textView_total_earning.setText("0");
                                } else {


                                    DecimalFormat df = new DecimalFormat("#.##");
                                    float amount = Float.parseFloat(total_amount);
                                    textView_total_earning.setText(df.format(amount));


                                }


                            }

                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("Content-Type", "application/json; charset=utf-8");


                params.put("driver_id", driver_id);
                // The total request carries no start date, only e_date.
                params.put("e_date", current_date);

                Log.e("param", " today: " + params);
                return params;
            }
        };

        try {
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
            requestQueue.add(stringRequest);
        } catch (Exception e) {

        }
    }
    /**
     * Posts only a start date one month back and shows the monthly total with the same rounding
     * and null handling.
     */
    private void monthData()
    {
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                ServerAddress.DriverPerMonthEarningURL,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jobj = new JSONObject(response);
                            Log.e("response month", response);
                            if(jobj.getString("result").equals("success"))
                            {
                                month_total_amount = jobj.getString("total_amount");
                                if (month_total_amount.equals("null")) {

                                    textView_monthly.setText("0");
                                } else {
                                    DecimalFormat df = new DecimalFormat("#.##");
                                    float amount = Float.parseFloat(month_total_amount);
                                    textView_monthly.setText(df.format(amount));
                                }


                            }

                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("Content-Type", "application/json; charset=utf-8");


                params.put("driver_id", driver_id);
                params.put("s_date", month_date);

                Log.e("param", " month: " + params);
                return params;
            }
        };

        try {
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
            requestQueue.add(stringRequest);
        } catch (Exception e) {

        }
    }

}
