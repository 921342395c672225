/*
 * Shows a dialog where a driver picks one of four reasons for cancelling a ride that was already
 * accepted, then posts the cancellation to the server with Volley. onCreate reads driver_id from
 * the "Report" preferences and booking_id and user_id from the launching Intent. The radio
 * listeners fill cancel_reason, and the done button, after a network check, shows the spinner and
 * calls CancelTripTask. Whether or not the reply parses, the ride fields in the preferences are
 * blanked and "booking" is set to "end_ride" before the screen moves on to Drawer_Activity. A
 * parsed reply goes there through OpenCancelDialog; a parse failure goes there directly. A failed
 * request only dismisses the spinner and shows a toast, so the reason dialog stays open for
 * another try.
 */
package com.talsato.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelAcceptedRide extends AppCompatActivity {

    Button button_done;
    ProgressDialog pd;
    RadioGroup radioGroup;
    RadioButton radio_one,radio_two,radioButton_three,radioButton_four;
    EditText editText;
    LinearLayout linearLayout;
    FragmentManager fragmentManager;
    /**
     * Shared state: the radio listeners write it, and getParams reads it when Volley builds the
     * request body.
     */
    String cancel_reason= "";
    /**
     * The "" defaults keep nulls out of the posted map when the launching Intent carries no extras
     * at all.
     */
    String user_id="",regId,booking_id="";
    String user_source_address;
    String user_destination_address;
    String user_name,driver_id, message,driver_email, user_email="";
    /**
     * sp and editor both point at the "Report" preferences file, which holds the driver id and the
     * current ride's details that the response listener blanks out.
     */
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    Intent intent;
    Bundle bd;

    @Override
    protected void onCreate( @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.support.v7.app.AlertDialog.Builder builder=new android.support.v7.app.AlertDialog.Builder(this);
        LayoutInflater inflater=getLayoutInflater();
        // The activity never calls setContentView, so its whole visible UI is this inflated layout
        // shown inside an AlertDialog.
        final View dialogLayout=inflater.inflate( R.layout.activity_cancel_accepted_ride, null );
        builder.setView( dialogLayout );
        fragmentManager = getSupportFragmentManager();
        final android.support.v7.app.AlertDialog customAlertDialog=builder.create();
        radioGroup=(RadioGroup)dialogLayout.findViewById( R.id.radiogroup_accept );
        radio_one=(RadioButton)dialogLayout.findViewById( R.id.radio1_accept );
        radio_two=(RadioButton)dialogLayout.findViewById( R.id.radio2_accept );
        radioButton_three=(RadioButton)dialogLayout.findViewById( R.id.radio3_accept );
        radioButton_four=(RadioButton)dialogLayout.findViewById( R.id.radio4_accept );
        button_done=(Button)dialogLayout.findViewById( R.id.button2_accept );
        sp=getSharedPreferences( "Report", MODE_PRIVATE);
        editor=sp.edit();
        // If the key is absent, "" is posted as driver_id.
        driver_id=sp.getString("driver_id", "");
        driver_email=sp.getString("driver_email","");
        user_email=sp.getString("user_email","");

        pd = new ProgressDialog( this );
        pd.setMessage( getResources().getString(R.string.login_progress) );
        pd.setProgressStyle( ProgressDialog.STYLE_SPINNER );
        // Not cancelable, so the spinner stays up until the response or error listener calls pd.dismiss().
        pd.setCancelable( false );

        intent=getIntent();
        bd=intent.getExtras();

        if(bd!=null)
        {
            // bd.get returns null when the booking_id key is absent, so booking_id can be null
            // even when extras exist, while user_id falls back to "".
            booking_id=(String) bd.get("booking_id");
            user_id= bd.getString( "user_id","" );
        }

        // Each button unchecks the other three by hand and copies its own label into cancel_reason.
        // That label is sent to the server, so changing or translating the strings changes
        // the posted value. cancel_reason stays "" if nothing is tapped.
        radio_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel_reason = radio_one.getText().toString();
                radio_one.setChecked(true);
                radio_two.setChecked(false);
                radioButton_three.setChecked(false);
                radioButton_four.setChecked(false);
            }
        });



        radio_two.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel_reason=radio_two.getText().toString();
                radio_one.setChecked( false );
                radio_two.setChecked( true );
                radioButton_three.setChecked( false );
                radioButton_four.setChecked( false );
            }
        } );
        radioButton_three.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel_reason=radioButton_three.getText().toString();
                radio_one.setChecked( false );
                radio_two.setChecked( false );
                radioButton_three.setChecked( true );
                radioButton_four.setChecked( false );
            }
        } );
        radioButton_four.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel_reason=radioButton_four.getText().toString();
                radio_one.setChecked( false );
                radio_two.setChecked( false );
                radioButton_three.setChecked( false );
                radioButton_four.setChecked( true );
            }
        } );
        // The spinner goes up before CancelTripTask queues the request, and both of that request's
        // listeners dismiss it. With no connection nothing is sent, and the reason dialog stays
        // open.
        button_done.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.haveNetworkConnection( CancelAcceptedRide.this )) {
                    pd.show();
                    CancelTripTask();
                } else {
                    Toast.makeText( CancelAcceptedRide.this, getResources().getString( R.string.nointernet ), Toast.LENGTH_SHORT ).show();
                }
            }
        } );
        // Neither back nor an outside tap can dismiss the reason dialog, so the screen is left
        // only through the finish() calls that follow a response.
        customAlertDialog.setCancelable( false );
        customAlertDialog.setCanceledOnTouchOutside( false );
        customAlertDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back is disabled on this screen.
    }

    /**
     * Builds a form-encoded POST to CancleReqNotificationURL and adds it to a new Volley queue.
     * Volley runs the listeners on the main thread, so they can touch the dialogs and start
     * activities directly.
     */
    public void CancelTripTask(){
        StringRequest stringRequest=new StringRequest( Request.Method.POST, ServerAddress.CancleReqNotificationURL,new
                Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("Response ", "CancelStatus- "+response);
                        pd.dismiss();
                        try {

                            // These writes run before parsing, so the local ride state is cleared
                            // even when the body is not JSON. commit() writes synchronously,
                            // before any dialog or activity change.
                            editor.putString( "cancel_done","cancel_done" );
                            editor.putString( "user_name","" );
                            editor.putString( "user_contact","" );
                            editor.putString( "user_source_address","" );
                            editor.putString( "user_destination_address","" );
                            editor.putString( "btn_click","" );
                            editor.putString( "booking","end_ride" );
                            editor.commit();

                            // The dialog opens once the body parses. If parsing throws, the catch
                            // block starts Drawer_Activity and finishes without waiting for a tap.
                            JSONObject jsonObject=new JSONObject(response);
                            OpenCancelDialog();
                            // The result text only chooses which log line is written, so the same
                            // dialog opens for any parsed reply, including one that reports a
                            // failure. If "result" is missing, getString throws, and the catch
                            // block starts Drawer_Activity even though the dialog is already
                            // showing.
                            if (jsonObject.getString( "result" ).equals("Booking Cancelled by Driver"))
                            {
                                Log.e( "Booking ", "CancelStatus" );
                            }
                            else
                            {
                                Log.e( "", "failed booking accept" );
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e( "JSONException - ", String.valueOf( e ) );

                            // These repeat the try block's writes so the catch path leaves the
                            // preferences in the same state. If the writes already ran, they only
                            // store the same values again.
                            editor.putString( "cancel_done","cancel_done" );
                            editor.putString( "user_name","" );
                            editor.putString( "user_contact","" );
                            editor.putString( "user_source_address","" );
                            editor.putString( "user_destination_address","" );
                            editor.putString( "btn_click","" );
                            editor.putString( "booking","end_ride" );
                            editor.commit();

                            Intent intent1=new Intent( CancelAcceptedRide.this, Drawer_Activity.class );
                            startActivity( intent1 );
                            finish();
                        }
                    }

                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Volley also sends timeouts and HTTP error statuses here, yet the toast always
                // shows the no-internet text. The preferences are left untouched, so the driver
                // can tap done again.
                Log.e( "VolleyError - ", String.valueOf( volleyError ) );
                pd.dismiss();
                Toast.makeText( CancelAcceptedRide.this, getResources().getString( R.string.nointernet ), Toast.LENGTH_SHORT ).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params= new HashMap<>();
                params.put( "Content-Type","application/json; charset=utf-8" );
                params.put( "user_id",user_id );
                params.put("driver_id",driver_id);
                params.put( "booking_id",booking_id );
                params.put( "reason", cancel_reason );
                params.put( "driver_status","cancel" );

                Log.e( "params- "," CancelAcceptedRide- "+params );

                return  params;

            }
        };

        RequestQueue requestQueue= Volley.newRequestQueue( this);
        requestQueue.add( stringRequest );

    }

    /**
     * Shows a notice that cannot be cancelled, whose text view is the only way out: tapping it
     * dismisses the notice, opens Drawer_Activity and finishes this activity.
     */
    void OpenCancelDialog()
    {
        final android.support.v7.app.AlertDialog canceldialog = new android.support.v7.app.AlertDialog.Builder( CancelAcceptedRide.this ).create();
        LayoutInflater inflater = (LayoutInflater) CancelAcceptedRide.this.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate( R.layout.dialog_cancel_accepted, null );

        canceldialog.setCancelable( false );

        TextView txt_cancelAlert = (TextView) view.findViewById( R.id.txt_cancel_alert );
        txt_cancelAlert.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canceldialog.dismiss();
                startActivity(new Intent( CancelAcceptedRide.this,Drawer_Activity.class ));
                finish();
            }
        } );

        canceldialog.setView( view );
        canceldialog.show();
        canceldialog.setCanceledOnTouchOutside( false );

    }

    /**
     * Posts the same cancellation with the reason under "message". On any reply that parses as
     * JSON, it clears the ride fields and goes to Drawer_Activity. Unlike CancelTripTask, it does
     * not set "cancel_done" and opens no notice dialog.
     */
    private void cancelTask()
    {
        StringRequest stringRequest =new StringRequest( Request.Method.POST, ServerAddress.CancleReqNotificationURL,new
                Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            pd.dismiss();
                            Log.e( "result"," CancleReq - "+response );
                            // The parsed object is never read. Parsing only gates the writes
                            // below, since a non-JSON body throws and jumps to the catch.
                            JSONObject jsonObject = new JSONObject(response);

                                editor.putString( "user_name", "" );
                                editor.putString( "user_contact", "" );
                                editor.putString( "user_source_address", "" );
                                editor.putString( "user_destination_address", "" );
                                editor.putString( "booking", "end_ride" );
                                editor.putString( "btn_click","");
                                editor.commit();
                                Intent intent1 = new Intent( CancelAcceptedRide.this, Drawer_Activity.class );
                                startActivity( intent1 );
                                finish();

                            }

                        catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("driver_id", driver_id);
                params.put("driver_status", "cancel");
                params.put("user_id", user_id);
                params.put("message",cancel_reason);
                params.put( "booking_id",booking_id );
                Log.e( "cancleparams", String.valueOf( params ) );

                return params;
            }
        };

        // The queue is built from the application context, whereas CancelTripTask passes the
        // activity itself.
        RequestQueue requestQueue = Volley.newRequestQueue( getApplicationContext() );

        requestQueue.add( stringRequest );

    }
}
