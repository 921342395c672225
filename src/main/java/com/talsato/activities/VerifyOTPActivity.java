/*
 * Carries a driver's sign-up details, passed in as intent extras, through checking a six-digit SMS
 * code. The typed code is compared only with the `otp` string held in this activity, and a match
 * with network access opens the vehicle details screen. Resend makes a new code and posts it with
 * the contact number through a Volley request. `RegistrationTask` posts all the details as a form
 * with Apache HttpClient and opens the login screen when the server answers "successfully". One
 * non-cancelable progress dialog is shared by both network paths, and each path dismisses it when
 * it ends.
 */
package com.talsato.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.talravan.snackbar.SnackBarItem;
import com.talravan.snackbar.SnackBarListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import com.talsato.WebServer.ServerAddress;

public class VerifyOTPActivity extends AppCompatActivity implements SnackBarListener {
    /**
     * Every field starts as "" so the logging and `equals` checks below have a value when the
     * intent carries no extras. `otp` is the expected code and is replaced on each resend.
     */
    String name="",contact_twilio="",email="",password="",address="",otp="";
    String image_string = "";
    EditText etxt_OTP;
    Button btn_VerifyOTP;
    TextView txt_Contact,txt_ResendOTP;
    /**
     * Used only to make a new code on resend.
     */
    Random random;
    ProgressDialog pd;
    /**
     * Created on the first resend and reused after that.
     */
    RequestQueue requestQueue;
    Intent intent;
    Bundle bd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_otp);

        etxt_OTP = (EditText) findViewById(R.id.edtxt_otp);
        btn_VerifyOTP = (Button) findViewById(R.id.btn_verify_otp);
        txt_Contact = (TextView) findViewById(R.id.txt_contact);
        txt_ResendOTP = (TextView) findViewById(R.id.txt_resend_otp);

        random = new Random();

        intent = getIntent();
        bd = intent.getExtras();
        // Fields are read only when extras exist; otherwise they keep their "" defaults.
        if (bd != null){
            name = (String) bd.get("name");
            contact_twilio = (String) bd.get("contact_twilio");
            email = (String) bd.get("email");
            password = (String) bd.get("password");
            address = (String) bd.get("address");
            otp = (String) bd.get("otp");
            image = (String) bd.get("image");
            image_string = (String) bd.get("image_string");
        }
        Log.e("name-", name);
        Log.e("email-", email);
        Log.e("address-", address);
        Log.e("image-", image);
        Log.e("image_string-", image_string);

        // An empty contact leaves the label with its layout text.
        if (!contact_twilio.equals("")){
            txt_Contact.setText(contact_twilio);
        }

        // Shared by the resend request and `RegistrationTask`. Because it is not cancelable, the
        // user has to wait until the response or error handler dismisses it.
        pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.login_progress));
        pd.setCancelable(false);

        txt_ResendOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "%06d" pads with leading zeros, so nextInt(1000000), which gives 0..999999,
                // always becomes six digits; 4271 turns into "004271". The new value replaces
                // `otp` before sending, so a code sent earlier no longer matches.
                otp = (String.format("%06d", random.nextInt(1000000)));
                Log.e("Log ","resend OTP");
                pd.show();
                // Returns at once, because the request runs on the Volley queue and the dialog is
                // closed in its listeners.
                twilioSMSTask();
            }
        });

        btn_VerifyOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank input is checked first so it gets its own message rather than the mismatch
                // one.
                if (etxt_OTP.getText().toString().length() == 0)
                {
                    etxt_OTP.setError(getResources().getString(R.string.enter_verification_code));
                    etxt_OTP.requestFocus();
                }
                else if (!etxt_OTP.getText().toString().equals(otp)) {
                    etxt_OTP.setError(getResources().getString(R.string.invalide_verification_code));
                    etxt_OTP.requestFocus();
                }
                else{
                    // The code is already known to match at this point. Without a connection the
                    // user stays here and can retry.
                    if (NetworkUtil.haveNetworkConnection(VerifyOTPActivity.this)) {
                        Log.e("Log ", "Done");
                        Intent intent = new Intent(VerifyOTPActivity.this, VehicleDetailAddActivity.class);
                        // `finish` drops this screen from the back stack, so back from the next
                        // screen does not return to code entry.
                        startActivity(intent);
                        finish();
                    }
                    else {
                        // This activity is the snackbar listener, but both of its callbacks below
                        // are empty.
                        new SnackBarItem.Builder(VerifyOTPActivity.this)
                                .setMessage(getResources().getString(R.string.nointernet))
                                .setObject(" ")
                                .setSnackBarMessageColorResource(R.color.txt_text_colorWhite)
                                .setSnackBarBackgroundColorResource(R.color.color_alert_red)
                                .setMessageTextAppearance(R.style.MessageTextAppearance)
                                .setSnackBarListener(VerifyOTPActivity.this)
                                .show();
                    }
                }
            }
        });
    }
    /**
     * A field even though it is declared after `onCreate`. It starts as "", is filled from the
     * "image" extra and is sent with the registration form.
     */
    String image = "";
    /**
     * Nothing happens when the snackbar starts or ends.
     */
    @Override
    public void onSnackBarStarted(Object object) {

    }

    @Override
    public void onSnackBarFinished(Object object, boolean actionPressed) {

    }

    // Sends the OTP to the mobile number through the Twilio SMS endpoint
    public void twilioSMSTask(){

        // Volley calls both listeners on the main thread, so they can touch the dialog and show
        // toasts directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerAddress.twiliosmsURL, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                Log.e("Res ", "twiliosms - "+response);

                try {
                    // The dialog is dismissed before parsing, so a `JSONException` still leaves it
                    // closed.
                    pd.dismiss();

                    JSONObject json = new JSONObject(response);
                    // `getString` throws `JSONException` when "result" is missing, and the catch
                    // below handles it.
                    String result = json.getString("result");

                    // Only the exact value "successfully" counts as sent; any other value asks the
                    // user to try again.
                    if (result.equals("successfully")){
                        Toast.makeText(VerifyOTPActivity.this, getResources().getString(R.string.code_sent_onmobile), Toast.LENGTH_SHORT).show();

                    }else {
                        Toast.makeText(VerifyOTPActivity.this, getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("JSONException - ", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // On a network or HTTP error the dialog closes and the error is only logged, so
                // the user sees no message.
                pd.dismiss();
                Log.e("VolleyError - ", String.valueOf(error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("to_contact",contact_twilio);
                params.put("generate_otp",otp);
                Log.e("params ", "twiliosms - "+contact_twilio);
                return params;
            }
        };

        // Created lazily so repeated resends share one queue.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, Registration_page is started explicitly and this
        // activity is finished, so back always leads to the registration form.
        super.onBackPressed();
        startActivity(new Intent(VerifyOTPActivity.this,Registration_page.class));
        finish();
    }

    /**
     * Runs the sign-up POST off the main thread. `onPreExecute` shows the shared dialog and
     * `onPostExecute` closes it. The outcome comes from the "result" field of the JSON reply.
     */
    class RegistrationTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Stays "" if the body is empty, and in that case `new JSONObject("")` in
            // `onPostExecute` throws.
            String fData = "";
            try {
                String url = ServerAddress.DriverRegisterURL;

                HttpPost postrequest = new HttpPost(url);
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

                // Field names are the form keys the register endpoint receives; the contact goes
                // under "contact".
                nameValuePairs.add(new BasicNameValuePair("name", name));
                nameValuePairs.add(new BasicNameValuePair("address", address));
                nameValuePairs.add(new BasicNameValuePair("email", email));
                nameValuePairs.add(new BasicNameValuePair("contact", contact_twilio));
                nameValuePairs.add(new BasicNameValuePair("password", password));
                nameValuePairs.add(new BasicNameValuePair("image", image));
                nameValuePairs.add(new BasicNameValuePair("image_string", image_string));

                postrequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                Log.e("Register - ", name);
                //Send request with parameters
                HttpClient httpclient = new DefaultHttpClient();
                HttpResponse response = httpclient.execute(postrequest);

                InputStream ins = response.getEntity().getContent();

                int c;
                // Reads one byte at a time until -1 and appends each byte as one char.
                while ((c = ins.read()) != -1) {
                    fData += (char) c;
                }

                ins.close();

            } catch (Exception ex) {
                // Any failure becomes the result text. It is not JSON, so `onPostExecute` ends in
                // its catch and shows the exception as a toast.
                fData = ex.toString();
            }

            return fData;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            pd.dismiss();

            Log.e("Res. ", "driver_signup - "+result);
            try {
                JSONObject jsonObjectuser = new JSONObject(result);
                String res = jsonObjectuser.getString("result");
                // Any value other than "successfully" is reported as an already registered mobile
                // number.
                if (res.equals("successfully")){
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.registration_success), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(VerifyOTPActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.mobile_already_registered), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(VerifyOTPActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                Log.e("json", e.toString());
            }
        }
    }
}
