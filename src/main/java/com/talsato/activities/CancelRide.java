/*
 * Offers a four-reason cancel dialog for a ride and posts the chosen reason to the server, under
 * "message", with Volley. onCreate takes driver_id from the "Report" preferences and booking_id
 * and user_id from the launching Intent. The done button checks the network, shows the spinner and
 * calls cancelTask. Any reply leads to Drawer_Activity, but only a body that parses as JSON also
 * clears the stored ride fields and sets "booking" to "end_ride". A request error dismisses the
 * spinner, shows a toast and keeps the dialog up for another try.
 */
package com.talsato.activities;

import android.app.ProgressDialog;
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

import org.json.JSONObject;

public class CancelRide extends AppCompatActivity {

    Button button_done;
    ProgressDialog pd;
    RequestQueue requestQueue;
    RadioGroup radioGroup;
    RadioButton radio_one,radio_two,radioButton_three,radioButton_four;
    EditText editText;
    LinearLayout linearLayout;
    FragmentManager fragmentManager;
    String cancel_reason= "";
    String user_id="",regId,booking_id="";
    String user_source_address;
    String user_destination_address;
    String user_name,driver_id, message,driver_email, user_email="";
    SharedPreferences sp;
    SharedPreferences.Editor editor;
    Intent intent;
    Bundle bd;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.support.v7.app.AlertDialog.Builder builder=new android.support.v7.app.AlertDialog.Builder(this);
        LayoutInflater inflater=getLayoutInflater();
        // There is no setContentView call, so this inflated layout inside the AlertDialog is the
        // activity's entire visible UI.
        final View dialogLayout=inflater.inflate( R.layout.activity_cancel_ride, null);
        builder.setView(dialogLayout);
        fragmentManager = getSupportFragmentManager();
        final android.support.v7.app.AlertDialog customAlertDialog=builder.create();
        radioGroup=(RadioGroup)dialogLayout.findViewById( R.id.radiogroup );
        radio_one=(RadioButton)dialogLayout.findViewById( R.id.radio1 );
        radio_two=(RadioButton)dialogLayout.findViewById( R.id.radio2 );
        radioButton_three=(RadioButton)dialogLayout.findViewById( R.id.radio3 );
        radioButton_four=(RadioButton)dialogLayout.findViewById( R.id.radio4 );
        button_done=(Button)dialogLayout.findViewById( R.id.button2 );
        sp=getSharedPreferences( "Report", MODE_PRIVATE);
        editor=sp.edit();
        // driver_id is "" when the key is missing from the "Report" preferences.
        driver_id=sp.getString("driver_id", "");
        pd = new ProgressDialog( this );
        pd.setMessage( getResources().getString(R.string.login_progress) );
        pd.setProgressStyle( ProgressDialog.STYLE_SPINNER );
        // Because it cannot be cancelled, the spinner stays up until one of cancelTask's listeners
        // dismisses it.
        pd.setCancelable( false );
        intent=getIntent();
        bd=intent.getExtras();

        if(bd!=null)
        {
            // When the key is absent, bd.get yields null, so booking_id can be null even though
            // user_id defaults to "".
            booking_id=(String) bd.get("booking_id");
            user_id= bd.getString( "user_id","" );
        }

        // The buttons are unchecked manually, and the tapped label becomes cancel_reason, which is
        // posted. cancel_reason is "" if none was chosen.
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
        // Without a connection only a toast appears and nothing is posted. Otherwise the spinner
        // covers the dialog while the request is in flight.
        button_done.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.haveNetworkConnection( CancelRide.this )) {
                    pd.show();
                    cancelTask();
                } else {
                    Toast.makeText( CancelRide.this, getResources().getString( R.string.nointernet ), Toast.LENGTH_SHORT ).show();
                }
            }
        } );
        // Neither back nor an outside tap closes the dialog, so this screen ends only through the
        // finish() calls in cancelTask's response listener.
        customAlertDialog.setCancelable( false );
        customAlertDialog.show();
        customAlertDialog.setCanceledOnTouchOutside( false );
    }

    @Override
    public void onBackPressed() {
        // Back is disabled on this screen.
    }

    private void cancelTask() {

        StringRequest stringRequest =new StringRequest( Request.Method.POST,ServerAddress.CancleReqNotificationURL,new
                Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The spinner is dismissed before parsing, so it goes away on both the
                        // parsed path and the parse-failure path.
                        pd.dismiss();
                        try {
                            Log.e( "result"," CancleReq - "+response );
                            // The object itself is not read; parsing only decides whether the
                            // preferences get cleared before the screen leaves.
                            JSONObject jsonObject = new JSONObject(response);
                            {
                                editor.putString( "user_name", "" );
                                editor.putString( "user_contact", "" );
                                editor.putString( "user_source_address", "" );
                                editor.putString( "user_destination_address", "" );
                                editor.putString( "booking", "end_ride" );
                                editor.putString( "btn_click","");
                                // commit() writes synchronously, so the cleared values are stored
                                // before Drawer_Activity is started.
                                editor.commit();
                                Intent intent1 = new Intent( CancelRide.this, Drawer_Activity.class );
                                startActivity( intent1 );
                                finish();
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();

                            // On a non-JSON body the screen still moves on, but the ride fields
                            // and "booking" keep their old values.
                            Intent intent1 = new Intent( CancelRide.this, Drawer_Activity.class );
                            startActivity( intent1 );
                            finish();
                        }

                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Timeouts and HTTP error statuses also arrive here and get the same no-internet
                // toast, with the preferences unchanged.
                pd.dismiss();
                Toast.makeText( CancelRide.this, getResources().getString( R.string.nointernet ), Toast.LENGTH_SHORT ).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                SharedPreferences sp1 = getSharedPreferences("Report", MODE_PRIVATE);
                Map<String, String> params = new HashMap<String, String>();

                // Volley calls getParams when it encodes the form body, so cancel_reason and the
                // ids are read at send time, not when cancelTask was called.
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

        // The queue is created once from the application context and then reused, so each later
        // tap adds to the same queue.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue( getApplicationContext() );

        requestQueue.add( stringRequest );

    }

}
