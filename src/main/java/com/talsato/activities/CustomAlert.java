/*
 * Shows a driver an incoming ride request as a dialog that cannot be cancelled, with a wake lock,
 * window flags that bring it up over the lock screen, a ringtone, a looping sound and a 20-second
 * countdown. On create it reads the driver ids from the "Report" preferences. It fires one Volley
 * request to the notify endpoint and starts a Timer that re-polls the same endpoint every 3
 * seconds through NotifyUserTask; both fill the shared booking fields and the dialog text from the
 * JSON reply. Accept posts acceptance and a busy status. Pass, which the countdown also triggers
 * when it ends, posts the whole booking back with this driver appended to the passed list. Cancel
 * hands the ids to CancelRide, and most server outcomes write booking state to preferences, then
 * open Drawer_Activity and finish.
 */
package com.talsato.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomAlert extends AppCompatActivity {

    JustifiedTextView justifiedTextView,justifiedTextView_desti;
    TextView textView_name,textView_contact;
    ProgressBar progressBarView;
    private Timer timerAsync;
    private TimerTask timerTaskAsync;
    TextView tv_time;
    ProgressDialog pd;
    FragmentManager fragmentManager;
    /**
     * Booking fields start empty and are overwritten by every successful notify reply; the request
     * builders read them when Volley builds each body, so pressing a button before any reply
     * arrives posts empty strings.
     */
    String driver_id = "",driver_email  = "",driver_vehicle_id   = "",user_name = "",user_id = "",
            user_contact = ""
            ,user_email = "",user_destination_address = "",user_source_address = "",user_source_lat = "",
            user_source_lng = "",booking_for = "",booking_id = "",payment_mode = "",time = ""
            ,user_destination_lat = "" ,user_destination_lng = "",passed_id = "";
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    Button button_cancel,button_accept,button_pass;
    CountDownTimer countDownTimer;
    /**
     * Elapsed-tick counter for the countdown bar: fn_countdown resets it to 1 and each tick shows
     * it, then adds one.
     */
    int progress;
    int myProgress = 0;
    /**
     * Holds 250 only until fn_countdown replaces it with 20; the bar briefly gets 250 as secondary
     * progress before the first tick resets max and secondary to 20.
     */
    int endTime = 250;
    /**
     * Static, so the player is shared by every instance of this activity; stopSound swaps in a
     * fresh one.
     */
    public static MediaPlayer mp;
    LinearLayout linearLayout;
    Window win;
    /**
     * Acquired in onCreate without a timeout and released in onDestroy only if still held.
     */
    PowerManager.WakeLock screenlock;
    String cancel_done = "";
    String message;
    RadioGroup radioGroup;
    RadioButton radioButton_now,radioButton_after;
    EditText editText;
    /**
     * Comma-joined list of earlier passed ids plus this driver, built on pass; passRideTask builds
     * the same string again for the request.
     */
    String p_id = "";

    @Override
    @SuppressLint("InvalidWakeLockTag")
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The layout is inflated into an AlertDialog instead of being set as the activity content,
        // so every view below is looked up in dialogView.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        View dialogView = this.getLayoutInflater().inflate(R.layout.activity_custom_alert, null);
        win= this.getWindow();
        // These flags let the window appear over the keyguard, dismiss it, turn the screen on and
        // keep it on while the request is showing.
        win.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        alertDialogBuilder.setView(dialogView);

        final Window win = this.getWindow();
        win.addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            // A full wake lock with ACQUIRE_CAUSES_WAKEUP switches the screen on at acquire time;
            // ON_AFTER_RELEASE keeps it lit for a short while after onDestroy releases it.
            screenlock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                    PowerManager.ACQUIRE_CAUSES_WAKEUP |
                    PowerManager.ON_AFTER_RELEASE, "MyWakeLock");
        }
        screenlock.acquire();
        fragmentManager = this.getSupportFragmentManager();

        final android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
        // Neither the back key nor an outside touch may close the dialog; it only closes through
        // the three buttons or the server-driven paths.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);

        // Driver identity comes from the "Report" preferences; an absent key yields an empty
        // string, which is then posted as driver_id.
        sharedPreferences = this.getSharedPreferences("Report", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();

        driver_id = sharedPreferences.getString("driver_id","");
        driver_email = sharedPreferences.getString("driver_email","");
        driver_vehicle_id = sharedPreferences.getString("driver_vehicle_id","");
        Log.e("ssscontactid ",driver_email);
        Log.e("vehicle  ","id-"+driver_vehicle_id);

        // The same dialog is reused later by the pass button and dismissed in passRideTask's
        // response.
        pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.login_progress));
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        try {
            pd.show();

            // hide the progress dialog after 4 seconds
            final Handler handler = new Handler();
            // Auto-dismiss after 4000 ms; the try keeps a dismiss after the window is gone from
            // crashing.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        pd.dismiss();
                    } catch (final Exception e) {
                    }
                }
            }, 4000);
        } catch (final Exception e) {
        }

        // One immediate Volley fetch plus the polling timer, whose first run also has zero delay,
        // so two requests to the notify endpoint go out at start.
        notifyTask();
        startBackgroundPerform();

        justifiedTextView = dialogView.findViewById(R.id.text_dialoge);
        textView_name = dialogView.findViewById(R.id.user_name);
        textView_contact = dialogView.findViewById(R.id.user_contact);
        button_cancel= dialogView.findViewById(R.id.button_cancel);
        button_accept = dialogView.findViewById(R.id.button_accept);
        button_pass = dialogView.findViewById(R.id.button_pass);
        justifiedTextView_desti = dialogView.findViewById(R.id.text_dialoge_destinaton);

        progressBarView =dialogView.findViewById(R.id.view_progress_bar);
        tv_time = dialogView.findViewById(R.id.tv_timer);

//----------------progress bar rotation--------
        RotateAnimation anim = new RotateAnimation(0.0f, -90.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setFillAfter(true);
        progressBarView.startAnimation(anim);
        //--------------Set timer-------------------------------
        progressBarView.setSecondaryProgress(endTime);//(timeinterval)
        progressBarView.setProgress(0);
        // Starts the 20-second countdown; when it finishes it presses the pass button on the
        // driver's behalf.
        fn_countdown();


        try {
            // Builds a resource URI from the package name and a numeric string, sets it as the
            // device's default ringtone and plays it; any failure is printed and skipped, so the
            // raw sound below still plays.
            Uri toneUri = Uri.parse("android.resource://" + getPackageName() + "2131296299");
            RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(),RingtoneManager.TYPE_RINGTONE,toneUri);
            Ringtone mRintone = RingtoneManager.getRingtone(getApplicationContext(),toneUri);
            mRintone.play();
 } catch (Exception e) {
            e.printStackTrace();
        }

        // A prepared player for the raw sound, started at once; each button and the countdown's
        // end stop it.
        mp = MediaPlayer.create(this, R.raw.sound);
        playSound();

        button_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection only a toast is shown and the countdown, polling and sound
                // keep running.
                if(NetworkUtil.haveNetworkConnection(CustomAlert.this)) {
                    try{
                    // Cancelling the countdown first stops onFinish from pressing pass after an
                    // accept, and stopping the polling stops later replies from overwriting the
                    // booking fields or navigating away.
                    countDownTimer.cancel();
                    }catch (Exception e){
                        Log.e("Ex ","countDownTimer-"+e.toString());
                    }

                    try{
                    stopAsyntaskClicked();
                    }catch (Exception e){
                        Log.e("Ex ","stopAsyntask-"+e.toString());
                    }
                    mp.stop();
                    // Acceptance and the busy status are sent in parallel; the activity finishes
                    // right away, and acceptTask's response listener does the navigation
                    // afterwards.
                    acceptTask();
                    adminStatus();
                    try {
                        alertDialog.dismiss();
                        finish();
                    } catch (Exception e) {
                    }
                }else{
                    Toast.makeText(CustomAlert.this,getResources().getString(R.string.nointernet),Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Runs for a real tap and for the countdown's performClick, with the same network check
        // either way.
        button_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkUtil.haveNetworkConnection(CustomAlert.this)) {

                    try{
                        countDownTimer.cancel();
                    }catch (Exception e){

                    }

                    try{
                    stopAsyntaskClicked();
                    }catch (Exception e){

                    }

                    Log.e("btn_pass", " click");
                    try {
                        mp.stop();
                    } catch (Exception e) {

                    }

                    try{
                    pd.show();
                    }catch (Exception e){

                    }

                    // Re-reads driver_id so the passed list uses the stored value; for example,
                    // passed_id "12" and driver "7" give "12,7", and an empty passed_id gives
                    // ",7".
                    driver_id = sharedPreferences.getString("driver_id", "");
                    p_id = passed_id+","+driver_id;
                    Log.e("p_id=",p_id);
                    // The activity finishes before the reply; passRideTask's listener dismisses
                    // the progress dialog and opens Drawer_Activity.
                    passRideTask();

                    try {
                        alertDialog.dismiss();
                        finish();
                    } catch (Exception e) {
                    }

                }else{
                    Toast.makeText(CustomAlert.this,getResources().getString(R.string.nointernet),Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Has no network check; CancelRide receives whatever user and booking ids have arrived so
        // far, possibly empty strings.
        button_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {


                try {
                    countDownTimer.cancel();
                } catch (Exception e) {
                }
                // Unlike the other buttons, this call and mp.stop are not wrapped, so an exception
                // from either would escape the click.
                stopAsyntaskClicked();

                mp.stop();
                Intent in = new Intent(CustomAlert.this,CancelRide.class);
                Bundle bundle = new Bundle();
                bundle.putString("user_id",user_id);
                bundle.putString("booking_id",booking_id);
                in.putExtras(bundle);
                startActivity(in);
                alertDialog.dismiss();
                finish();
            }
        });

        alertDialog.show();
    }
    /**
     * The Timer runs on its own thread, so each tick posts through a Handler made on the thread
     * that calls this method (the main thread from onCreate), where AsyncTask.execute must run.
     * Every 3000 ms a new NotifyUserTask is started, and tasks started with execute run one after
     * another, so slow replies queue up.
     */
    public void startBackgroundPerform() {
        final Handler handler = new Handler();
        timerAsync = new Timer();
        timerTaskAsync = new TimerTask() {

            @Override
            public void run() {
                handler.post(new Runnable() {

                    @SuppressWarnings("unchecked")
                    public void run() {
                        try {
                            Log.e("timerAsync ","Request running");
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        try {

                             // Exceptions from starting the task are swallowed so one bad tick
                             // does not stop later ones.
                             new NotifyUserTask().execute();
                        } catch (Exception e) {
                        }


                    }
                });
            }
        };
        timerAsync.schedule(timerTaskAsync, 0, 3000);
    }

    /**
     * Cancels the Timer and its task; a task already running still finishes, and an in-flight
     * NotifyUserTask still reaches onPostExecute. If the timer was never created, the exception is
     * logged and purge is skipped. Repeated calls are harmless because Timer.cancel may be called
     * more than once.
     */
    public void stopAsyntaskClicked() {
        try{
        timerAsync.cancel();
        timerTaskAsync.cancel();
        }catch (Exception e){
            Log.e("Ex ","timerAsync-"+e.toString());
            return;
        }
        try{
        timerAsync.purge();
        }catch (Exception e){
        }
    }


    /**
     * Polling version of the notify call: posts driver_id as a form field with Apache HttpClient
     * on a background thread, then, on the main thread, updates the booking fields or ends the
     * request.
     */
    class NotifyUserTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
        @Override
        protected String doInBackground(String... strings) {

            String data  = "";

            String url = ServerAddress.NotifyUserURL;
            try
            {
                HttpPost postrequest = new HttpPost(url);

                ArrayList<NameValuePair> postlist=new ArrayList<NameValuePair>();
                postlist.add(new BasicNameValuePair("driver_id",driver_id));
                postrequest.setEntity(new UrlEncodedFormEntity(postlist));
                HttpClient client=new DefaultHttpClient();
                HttpResponse resp=client.execute(postrequest);
                InputStreamReader is=new InputStreamReader(resp.getEntity().getContent(), "UTF-8");
                int i;
                // Reads the body one UTF-8 character at a time, appending each to the result
                // string.
                while((i=is.read())!=-1)
                {
                    data+=(char)i;
                }
                is.close();
            }
            catch(Exception e)
            {
                // The exception text becomes the result; it is not JSON, so onPostExecute's parse
                // fails and is only logged, leaving state unchanged for this tick.
                data=e.toString();
            }


            return data;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {

                Log.e("Res ", "NotifyUser - " + result);

                JSONObject jobj = new JSONObject(result);

                // Only the exact text "Successfull" counts as success; any other value takes the
                // else branch, and a missing "result" key throws and is only logged.
                if (jobj.getString("result").equals("Successfull")) {

                    // Each getString throws if its key is missing, which skips the rest of this
                    // branch, including the view updates.
                    booking_id  = jobj.getString("id");
                    String booking = jobj.getString("id");
                    user_id = jobj.getString("user_id");
                    user_name = jobj.getString("User Name");
                    user_contact = jobj.getString("User Contact");
                    user_email = jobj.getString("User Email");
                    user_source_address = jobj.getString("Source_Address");  //-----Source_address
                    user_destination_address = jobj.getString("Destinstion_add");  //---Destination_address
                    booking_for = jobj.getString("booking_for");
                    user_source_lat = jobj.getString("source_lat");
                    user_source_lng = jobj.getString("source_lng");
                    payment_mode = jobj.getString("payment_mode");
                    time = jobj.getString("Time");
                    user_destination_lat = jobj.getString("destination_lat");
                    user_destination_lng = jobj.getString("destination_lng");
                    // passed_driver_id is optional; when it is absent, the value from the previous
                    // reply is kept.
                    try {
                        passed_id = jobj.getString("passed_driver_id");
                    }catch (Exception e){

                    }

                    justifiedTextView.setText(user_source_address);
                    textView_name.setText(user_name);
                    textView_contact.setText(user_contact);
                    justifiedTextView_desti.setText(user_destination_address);


                    Log.e("booking_id",booking_id);
                    Log.e("booking",booking);

                    // A JSON null id comes back from getString as the text "null"; that form and
                    // the two colon forms mean the booking is gone, so this screen stops, clears
                    // the shown rider and shows the request dialog.
                    if (booking.equals(": null") || ((booking.equals(":null"))) || (booking.equals("null")) ) {

                        Log.e("booking if-",booking);
                        try{
                        stopAsyntaskClicked();
                        }catch (Exception e){
                            Log.e("Ex ","stopAsyntask-"+e.toString());
                        }
                        try{
                        countDownTimer.cancel();
                        }catch (Exception e){
                            Log.e("Ex "," countDownTimer");
                        }
                        try{
                        mp.stop();
                        }catch (Exception e){
                            Log.e("Ex "," mp");
                        }
                        // Blanks the rider display keys and marks the booking "end_ride"; commit
                        // writes synchronously. user_id and booking_id keys are left as they were.
                        editor.putString("user_name", "");
                        editor.putString("user_contact", "");
                        editor.putString("user_source_address", "");
                        editor.putString("user_destination_address", "");
                        editor.putString("booking", "end_ride");
                        editor.putString("btn_click","");
                        editor.commit();

                        try{
                        OpenReqDialog();
                        }catch (Exception e){
                            Log.e("Ex ","ReqDialog-"+e.toString());
                        }
                    }




                } else  {
                    // The server reported no pending request: stop polling, the countdown and the
                    // sound, clear the rider keys and return to Drawer_Activity.
                    stopAsyntaskClicked();

                    try{
                        countDownTimer.cancel();
                    }catch (Exception e){
                        Log.e("Ex "," countDownTimer");
                    }
                    try{
                        mp.stop();
                    }catch (Exception e){
                        Log.e("Ex "," mp");
                    }

                    editor.putString("user_name", "");
                    editor.putString("user_contact", "");
                    editor.putString("user_source_address", "");
                    editor.putString("user_destination_address", "");
                    editor.putString("booking", "end_ride");
                    editor.putString("btn_click", "");
                    editor.commit();

                    Intent in = new Intent(CustomAlert.this,Drawer_Activity.class);
                    startActivity(in);
                    finish();

                }

            }
            catch (JSONException e)
            {
                Log.e("Erroe..........",e.toString());
            }

        }
    }

    @Override
    public void finish() {

        super.finish();

    }

/////////////////Web Service fn: notifyTask();
    private void notifyTask(){
        // One-shot Volley version of the same notify call; it handles only the success case,
        // filling fields and views, and ignores network errors, leaving end-of-request handling to
        // NotifyUserTask.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerAddress.NotifyUserURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

               Log.e("res ","notify  - "+response);

                try {
                    JSONObject jobj = new JSONObject(response);

                    Log.e("result",response);

                    if (jobj.getString("result").equals("Successfull")) {

                        booking_id  = jobj.getString("id");
                        user_id = jobj.getString("user_id");
                        user_name = jobj.getString("User Name");
                        user_contact = jobj.getString("User Contact");
                        user_email = jobj.getString("User Email");
                        user_source_address = jobj.getString("Source_Address");  //-----Source_address
                        user_destination_address = jobj.getString("Destinstion_add");  //---Destination_address
                        booking_for = jobj.getString("booking_for");
                        user_source_lat = jobj.getString("source_lat");
                        user_source_lng = jobj.getString("source_lng");
                        payment_mode = jobj.getString("payment_mode");
                        time = jobj.getString("Time");
                        user_destination_lat = jobj.getString("destination_lat");
                        user_destination_lng = jobj.getString("destination_lng");
                        try {
                            passed_id = jobj.getString("passed_driver_id");
                        }catch (Exception e){

                        }


                        justifiedTextView.setText(user_source_address);
                        textView_name.setText(user_name);
                        textView_contact.setText(user_contact);
                        justifiedTextView_desti.setText(user_destination_address);



                    }

                }catch (JSONException e){
                    e.printStackTrace();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Placed among the params, so it travels as a form field named Content-Type, not
                // as a request header.
                params.put("Content-Type", "application/json; charset=utf-8");

                params.put("driver_id",driver_id);




                Log.e("notificationparams", String.valueOf(params));
                return params;
            }
        };

        //Adding request to the queue
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());

        requestQueue.add(stringRequest);
    }

    /////////////////Web Service fn: acceptTask();
    private void acceptTask(){
        // Confirms the request for this driver, user and booking. Only the result "successfully"
        // saves the rider's name, id, contact, email, both addresses and source coordinates, plus
        // booking "accept" and the booking id, before opening Drawer_Activity. Any other result
        // does nothing more, since the activity has already finished.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerAddress.ConfirmNotificationURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jobj = new JSONObject(response);
                    Log.e("response acceptTask- ",response);
                    if (jobj.getString("result").equals("successfully")) {

                        Log.e("acceptcontact-",user_contact );

                        editor.putString("user_name",user_name);
                        editor.putString("user_id",user_id);
                        editor.putString("user_contact",user_contact);
                        editor.putString("user_email",user_email);
                        editor.putString("user_source_address",user_source_address);
                        editor.putString("user_destination_address",user_destination_address);
                        editor.putString("user_source_lat",  user_source_lat);
                        editor.putString("user_source_lng",  user_source_lng);
                        Log.e("user_source_address",user_source_address );
                        Log.e("user_destination_addres",user_destination_address);
                        editor.putString("booking", "accept");
                        editor.putString("booking_id", booking_id);
                        editor.commit();

                        Intent in = new Intent(CustomAlert.this, Drawer_Activity.class);
                        startActivity(in);
                        finish();

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the driver sees the no-internet toast and is sent to
                // Drawer_Activity with nothing saved.
                Toast.makeText(CustomAlert.this,getResources().getString(R.string.nointernet),Toast.LENGTH_SHORT).show();
                Intent in = new Intent(CustomAlert.this, Drawer_Activity.class);
                startActivity(in);
            }
        }){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("driver_id",driver_id);
                params.put("driver_status","accept");
                params.put("user_id",user_id);
                params.put("booking_id",booking_id);

                Log.e("acceptparams", String.valueOf(params));

                return params;
            }
        };

        //Adding request to the queue
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());

        requestQueue.add(stringRequest);
    }




////////////////Web Service fn: passRideTask()
    private void passRideTask(){
        // Posts the full booking back so the server can offer it elsewhere. Any JSON reply,
        // success or not, clears the rider keys, marks the booking "end_ride" and opens
        // Drawer_Activity; only a body that is not JSON skips this.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerAddress.PassRideURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    try{
                        pd.dismiss();
                    }catch (Exception e){

                    }
                    JSONObject jobj = new JSONObject(response);

                    Log.e("response ","passRide-"+response);


                    if (jobj.getString("result").equals("successfully")) {
                        editor.putString("user_name", "");
                        editor.putString("user_contact", "");
                        editor.putString("user_source_address", "");
                        editor.putString("user_destination_address", "");
                        editor.putString("booking", "end_ride");
                        editor.putString("btn_click", "");
                        editor.commit();

                        Intent in = new Intent(CustomAlert.this,Drawer_Activity.class);
                        startActivity(in);
                        finish();
                    } else {
                        editor.putString("user_name", "");
                        editor.putString("user_contact", "");
                        editor.putString("user_source_address", "");
                        editor.putString("user_destination_address", "");
                        editor.putString("booking", "end_ride");
                        editor.putString("btn_click", "");
                        editor.commit();

                        Intent in = new Intent(CustomAlert.this,Drawer_Activity.class);
                        startActivity(in);
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(CustomAlert.this,getResources().getString(R.string.nointernet),Toast.LENGTH_SHORT).show();
                Intent in = new Intent(CustomAlert.this,Drawer_Activity.class);
                startActivity(in);
            }
        }){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("user_id",user_id);
                params.put("driver_id",driver_id);
                params.put("booking_id",booking_id);
                params.put("email",user_email);
                params.put("name",user_name);
                params.put("contact",user_contact);
                params.put("source_lat", user_source_lat);
                params.put("source_long",  user_source_lng);
                params.put("destination_lat",  user_destination_lat);
                params.put("destination_long",  user_destination_lng);
                params.put("source_add",user_source_address);
                params.put("destination_add",user_destination_address);
                params.put("time",time);
                params.put("car_id",driver_vehicle_id);
                params.put("payment_mode",payment_mode);
                params.put("booking_for",booking_for);
                // The server receives the earlier passed ids with this driver appended,
                // comma-separated.
                params.put("passed_id",passed_id+","+driver_id);

                Log.e("passparams", String.valueOf(params));
                return params;
            }
        };

        //Adding request to the queue
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(stringRequest);
    }
    //////Admin status
    private void adminStatus(){
        // Marks the driver's ride_status as "busy" after an accept; the reply is parsed, but
        // nothing acts on its result beyond printing a parse error.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerAddress.DriverAdminStatusURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jobj = new JSONObject(response);
                    jobj.getString("result").equals("successfully update");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();


                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("driver_id",driver_id);
                params.put("ride_status","busy");

                Log.e("mapparam", String.valueOf(params));
                return params;
            }
        };

        //Adding request to the queue
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());

        requestQueue.add(stringRequest);
    }

    /**
     * Shows the booking-request layout for 3000 ms in a dialog that cannot be cancelled, then
     * opens Drawer_Activity and finishes; the null-booking branch of NotifyUserTask reaches it.
     */
    void OpenReqDialog() {
        final AlertDialog Reqdialog = new AlertDialog.Builder(CustomAlert.this).create();
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View Reqview = inflater.inflate(R.layout.dialog_booking_req, null);


        Reqdialog.setCancelable(false);
        Reqdialog.setView(Reqview);
        Reqdialog.setCanceledOnTouchOutside(false);
        Reqdialog.show();
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {

                    Reqdialog.dismiss();
                } catch (final Exception e) {
                    Log.e("Ex ","Reqdialog.dismiss-"+e.toString());
                }

                Intent in = new Intent(CustomAlert.this, Drawer_Activity.class);
                startActivity(in);
                finish();
            }
        }, 3000);
    }

    //CountDown timer functionality
    private void fn_countdown() {

        // Cancelling the previous timer makes a restart replace it; on the first call the field is
        // null and the exception is swallowed.
        myProgress = 0;
        try {
            countDownTimer.cancel();
        } catch (final Exception e) {
        }
        String timeInterval = "20";

        progress = 1;
        endTime = Integer.parseInt(timeInterval);

        // 20 × 1000 gives a 20000 ms countdown ticking once per second.
        countDownTimer = new CountDownTimer((endTime * 1000), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setProgress(progress, endTime);
                progress = progress + 1;
                // Splits the remaining time into h:m:s and zero-pads single digits; for example,
                // 19876 ms gives hours 0, minutes 0 and seconds 19, which the hours-and-minutes
                // branch shows as "00:00:19".
                int seconds = (int) (millisUntilFinished / 1000) % 60;
                int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
                int hours = (int) ((millisUntilFinished / (1000 * 60 * 60)) % 24);
                String sec = hours + ":" + minutes + ":" + seconds;
                // Under one second remaining, every part is 0 and the fixed "00:00:00" is shown.
                if (sec.equals("0:0:0")) {
                    tv_time.setText("00:00:00");
                } else {

                    if ((String.valueOf(hours).length() == 1) && (String.valueOf(minutes).length() == 1) && (String.valueOf(seconds).length() == 1)) {
                        tv_time.setText("0" + hours + ":0" + minutes + ":0" + seconds);
                    } else {
                        if ((String.valueOf(hours).length() == 1) && (String.valueOf(minutes).length() == 1)) {
                            tv_time.setText("0" + hours + ":0" + minutes + ":" + seconds);
                        } else {
                            if ((String.valueOf(hours).length() == 1) && (String.valueOf(seconds).length() == 1)) {
                                tv_time.setText("0" + hours + ":" + minutes + ":0" + seconds);
                            } else {
                                if ((String.valueOf(minutes).length() == 1) && (String.valueOf(seconds).length() == 1)) {
                                    tv_time.setText(hours + ":0" + minutes + ":0" + seconds);
                                } else {

                                    if ((String.valueOf(hours).length() == 1)) {
                                        tv_time.setText("0" + hours + ":" + minutes + ":" + seconds);
                                    } else {
                                        if ((String.valueOf(minutes).length() == 1)) {
                                            tv_time.setText(hours + ":0" + minutes + ":" + seconds);
                                        } else {
                                            if ((String.valueOf(seconds).length() == 1)) {
                                                tv_time.setText(hours + ":" + minutes + ":0" + seconds);
                                            } else {
                                                tv_time.setText(hours + ":" + minutes + ":" + seconds);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }

            @Override
            public void onFinish() {
                // At zero the sound stops, the bar is drawn one last time and the pass handler
                // runs as if tapped, so this driver passes the ride unless there is no network.
                mp.stop();
                setProgress(progress, endTime);
                button_pass.performClick();
            }
        };
        countDownTimer.start();
    }


    /**
     * Max and secondary progress both equal endTime, so the secondary track is always full and the
     * primary progress shows elapsed ticks out of endTime.
     */
    public void setProgress(int startTime, int endTime) {
        progressBarView.setMax(endTime);
        progressBarView.setSecondaryProgress(endTime);
        progressBarView.setProgress(startTime);

    }
    //For delete booking URL
    private void deleteBookingsURLTask(){
        // Posts booking_id to the delete endpoint; every reply, including an unparsable one,
        // dismisses the progress dialog and opens Drawer_Activity, while network errors do
        // nothing.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerAddress.deleteBookingsURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    pd.dismiss();
                    JSONObject jobj = new JSONObject(response);
                    Log.e("response ","deleteBookings"+response);
                    if (jobj.getString("result").equals("successfully deleted")) {

                        Intent in = new Intent(CustomAlert.this, Drawer_Activity.class);
                        startActivity(in);
                        finish();
                    } else {

                        Intent in = new Intent(CustomAlert.this, Drawer_Activity.class);
                        startActivity(in);
                        finish();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();

                    Intent in = new Intent(CustomAlert.this, Drawer_Activity.class);
                    startActivity(in);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }){

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("booking_id", booking_id);
                Log.e("params","deleteBookings"+params);

                return params;
            }
        };

        //Adding request to the queue
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());

        requestQueue.add(stringRequest);
    }

    public void playSound(){
        mp.start();
    }
    /**
     * Takes a View so it can be bound as a layout onClick handler.
     */
    public void pauseSound(View view){
        mp.pause();
    }
    public void stopSound(View view){
        // A stopped MediaPlayer cannot be restarted without preparing it again, so a freshly
        // created, prepared player replaces it.
        mp.stop();
        mp = MediaPlayer.create(this, R.raw.sound);
    }

    /**
     * Empty on purpose to block the back key, so the request can only be left through the buttons,
     * the countdown or a server reply.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onDestroy() {
        // Stops polling and the countdown so no tick or reply touches this finished activity,
        // dismisses the progress dialog so the window does not leak, and releases the wake lock
        // before the superclass cleanup.
        stopAsyntaskClicked();
        countDownTimer.cancel();
        pd.dismiss();
        if (screenlock.isHeld()) {
            screenlock.release();
        }
        super.onDestroy();
    }
}
