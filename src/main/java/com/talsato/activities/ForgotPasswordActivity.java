/*
 * Runs a two-step password reset for a driver account. The user enters an email, a random numeric
 * code is sent by mail and through a server-side SMS request, and once the typed code matches, a
 * new password is posted to the server. The Submit handler validates the email, draws otpCode and
 * calls FetchUserDetailMethod. Only that request's success callback stores the driver id and
 * phone, then calls sendEmail, which opens the verification dialog, and twilioSMSTask. A correct
 * code swaps the email view for the password fields, whose Reset handler calls
 * ChangePasswordMethod with the stored DriverId; both back routes return to LoginActivity.
 */
package com.talsato.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.creativityapps.gmailbackgroundlibrary.BackgroundMail;
import com.talsato.R;
import com.talsato.SpotsDialogLibrary.SpotsDialog;
import com.talsato.Util.NetworkUtil;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;
import com.talsato.WebServer.ServerAddress;

/**
 * Flow state lives in fields because click listeners, Volley callbacks and getParams run at
 * different times and read what earlier steps stored.
 */
public class ForgotPasswordActivity extends AppCompatActivity {
    /**
     * Trimmed address from the email field, set on each Submit click, posted as driver_email and
     * shown in the verification dialog.
     */
    String email = "";
    private EditText etxtEmail,etxtNewPassword,etxtRePassword;
    private Toolbar toolbar_ResetPass;
    Random random;
    /**
     * Code drawn on each valid Submit click and compared as its decimal text, so a draw of 4821
     * must be typed as "4821", not "004821".
     */
    int otpCode ;
    TextView txt_SubmitOTP,txt_ResetPassword;
    SendMail sm;
    LinearLayout lay_ResetPass;
    SharedPreferences.Editor editor;
    SharedPreferences sp;
    String emailPattern;
    /**
     * pd covers the user lookup and progressDialog the password change; each is dismissed only by
     * its own request's callbacks.
     */
    ProgressDialog pd;
     AlertDialog progressDialog;
     /**
      * Filled from the lookup response; DriverId is the account key sent with the new password.
      */
     String DriverId = "" ;
     String DriverEmail = "" ;
     String DriverMobile = "" ;
     /**
      * Copied from the new-password field just before ChangePasswordMethod, whose getParams reads
      * it later.
      */
     String NewPassword = "";
    /**
     * contact_twilio and otp are set together in the lookup callback and read when the SMS request
     * builds its parameters.
     */
    String contact_twilio = "";
    String otp = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        // setStatusBarColor exists only from API 21, hence the version check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(ForgotPasswordActivity.this,R.color.black_color));
        }
        setTitle(getResources().getString(R.string.reset_text));
        etxtEmail = (EditText) findViewById(R.id.etxt_email_forgot_password);
        txt_SubmitOTP = (TextView) findViewById(R.id.txtv_submit_otp);
        lay_ResetPass = (LinearLayout) findViewById(R.id.lay_reset_pass);
        etxtNewPassword = (EditText) findViewById(R.id.etxt_set_password);
        etxtRePassword = (EditText) findViewById(R.id.etxt_re_password);
        txt_ResetPassword = (TextView) findViewById(R.id.txtv_reset_password);

        // Start in the email step; the password fields appear only after a correct code in the
        // verification dialog.
        lay_ResetPass.setVisibility(View.GONE);
        txt_ResetPassword.setVisibility(View.GONE);

        toolbar_ResetPass = (Toolbar) findViewById(R.id.toolbar_forgot_pass);
        setSupportActionBar(toolbar_ResetPass);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A permitAll policy turns off StrictMode detection on this thread, so disk or network
        // work on it is neither flagged nor penalised.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        //Toolbar onBackClick
        toolbar_ResetPass.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Up navigation starts the login screen and finishes this one rather than relying
                // on the back stack.
                Intent intent = new Intent(ForgotPasswordActivity.this,LoginActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
        
        sp = getSharedPreferences("Report", MODE_PRIVATE);
        editor = sp.edit();
        // Non-cancelable spinner for the password change; only a ChangePasswordMethod callback
        // dismisses it.
        progressDialog = new SpotsDialog(ForgotPasswordActivity.this, getResources().getString(R.string.login_progress), R.style.Custom, false, null);
        progressDialog.setCancelable(false);

        pd = new ProgressDialog(ForgotPasswordActivity.this);
        pd.setMessage(getResources().getString(R.string.login_progress));
        pd.setCancelable(false);

        txt_ResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in order and stop at the first failure: empty new password, empty
                // confirmation, then mismatch; for example "abc" against "abd" flags the
                // confirmation field.
                if (etxtNewPassword.getText().toString().length() == 0){
                    etxtNewPassword.setError(getResources().getString(R.string.set_new_password));
                    etxtNewPassword.requestFocus();
                }
                else if (etxtRePassword.getText().toString().length() == 0){
                    etxtRePassword.setError(getResources().getString(R.string.enter_new_pass));
                    etxtRePassword.requestFocus();
                }
                else if (!etxtNewPassword.getText().toString().equals(etxtRePassword.getText().toString())){
                    etxtRePassword.setError(getResources().getString(R.string.pass_not_match));
                    etxtRePassword.requestFocus();
                }
                else {
                    //Check the Internet Connection
                    if (NetworkUtil.haveNetworkConnection(ForgotPasswordActivity.this)) {
                        // Keyboard hiding is wrapped so a failure is only logged and does not stop
                        // the request.
                        try {
                            //hide keyboard method
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(txt_ResetPassword.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        } catch (Exception e) {
                            Log.e("Exception ", "spinner_RCVerify - " + e.toString());
                        }
                        progressDialog.show();
                        // Stored before the call because the request reads NewPassword only when
                        // Volley builds its parameters.
                        NewPassword = etxtNewPassword.getText().toString();
                        ChangePasswordMethod();
                    } else
                        Toast.makeText(ForgotPasswordActivity.this, R.string.check_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });

        txt_SubmitOTP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                 emailPattern = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
                email = etxtEmail.getText().toString().trim();

                // The emptiness check uses the untrimmed text, so "   " passes it, trims to "" and
                // then fails the pattern with a toast.
                if (etxtEmail.getText().length()==0) {
                    etxtEmail.setError(getResources().getString(R.string.enter_email));
                }
                else if (!email.matches(emailPattern)){
                    Toast.makeText(ForgotPasswordActivity.this, R.string.enter_valid_email, Toast.LENGTH_SHORT).show();
                }

               else {
                    try {
                        // nextInt(999999) returns 0 to 999998, so the code can have fewer than six
                        // digits; every valid click replaces any earlier code.
                        random = new SecureRandom();
                        otpCode = random.nextInt(999999);//generate random numeric code
                    } catch (Exception e) {
                        Log.e("Ex ", e.toString());
                    }

                    //Check the Internet Connection
                    if (NetworkUtil.haveNetworkConnection(ForgotPasswordActivity.this)) {
                        try {
                            //hide keyboard method
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(txt_ResetPassword.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        } catch (Exception e) {
                            Log.e("Exception ", "spinner_RCVerify - " + e.toString());
                        }
                        // pd stays up until FetchUserDetailMethod's success or error callback
                        // dismisses it.
                        pd.show();
                        FetchUserDetailMethod();
                    } else
                        Toast.makeText(ForgotPasswordActivity.this, R.string.check_internet, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds the subject and body, hands them with the address to SendMail, executes it, then
     * opens the code dialog in the same call.
     */
    public void sendEmail() {
        String msg = getResources().getString(R.string.sent_otp)  + String.valueOf(otpCode) + " " + getResources().getString(R.string.forgot_pass) +"".trim();
        String sub = "Faxi Taxi" + getResources().getString(R.string.apostrophe)+"".trim();

        //Creating SendMail object
        sm = new SendMail(this, email, sub, msg);
        //Executing sendmail to send email
        sm.execute();
        OpenCustomDialog();//Open Custom Dialog
    }

    /**
     * Sends the same subject and body as sendEmail through BackgroundMail; its callbacks only log
     * the outcome and open no dialog.
     */
    public void sendOTPEmail() {
        // Process the sending of email in one line as follows.
        BackgroundMail.newBuilder(ForgotPasswordActivity.this)
                .withUsername("otp.sender@mail.example")
                .withPassword("YOUR_MAIL_PASSWORD")
                .withMailto(email)
                .withSubject("Faxi Taxi" + getResources().getString(R.string.apostrophe))
                .withBody(getResources().getString(R.string.sent_otp)+String.valueOf(otpCode) + " "+getResources().getString(R.string.forgot_pass))
                .withOnSuccessCallback(new BackgroundMail.OnSuccessCallback() {
                    @Override
                    public void onSuccess() {
                        Log.e("OTP"," Send Success");
                    }
                })
                .withOnFailCallback(new BackgroundMail.OnFailCallback() {
                    @Override
                    public void onFail() {
                        Log.e("OTP"," Send Fail");
                    }
                })
                .send();
    }

    //Custom Dialog Method to display
    void OpenCustomDialog() {
        // Non-cancelable verification dialog, closed by its back image or by a correct code.
        final android.support.v7.app.AlertDialog customdialog = new android.support.v7.app.AlertDialog.Builder(ForgotPasswordActivity.this).create();
        //call Layout Inflater
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //inflate the customized view
        View view = inflater.inflate(R.layout.otp_verify, null);

        customdialog.setCancelable(false);

        ImageView img_otpBack = (ImageView) view.findViewById(R.id.img_otp_back);
        final EditText edt_otp = (EditText) view.findViewById(R.id.edt_otp);
        TextView txt_sendEmail = (TextView) view.findViewById(R.id.txt_sendemail);
        final Button verify = (Button) view.findViewById(R.id.btnVerify);

        // Shows both destinations: the address the mail went to and the phone number returned by
        // the lookup.
        txt_sendEmail.setText(getResources().getString(R.string.otp_send) + "\n"+ getResources().getString(R.string.email) +"\n" +email +"\n" + getResources().getString(R.string.twilio_sms) +"\n" + contact_twilio);

        img_otpBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customdialog.dismiss();
            }
        });

        verify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Local text of the input; it shadows the otp field, which is not read here.
                String otp = edt_otp.getText().toString();

                if (edt_otp.getText().toString().length() == 0){
                    edt_otp.setError(getResources().getString(R.string.enter_code));
                    edt_otp.requestFocus();
                }
                else if (otp.equals(String.valueOf(otpCode))){
                    customdialog.dismiss();
                    etxtEmail.setVisibility(View.GONE);
                    txt_SubmitOTP.setVisibility(View.GONE);
                    lay_ResetPass.setVisibility(View.VISIBLE);
                    txt_ResetPassword.setVisibility(View.VISIBLE);
                }
                else {
                    Toast.makeText(ForgotPasswordActivity.this, R.string.verifiaction_code_invalid, Toast.LENGTH_SHORT).show();
                }
            }
        });
        customdialog.setView(view);
        customdialog.show();
        customdialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Looks up the account by email; only a result of exactly "successfully" continues the flow,
     * copying the current otpCode into otp.
     */
    public void FetchUserDetailMethod() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerAddress.FetchDriverDetailURL1,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Response" , " Fetch User Detail- "+ response);
                        try {
                            // Dismissed before parsing, so a malformed body cannot leave the
                            // spinner up.
                            pd.dismiss();
                            JSONObject jobj = new JSONObject(response);

                            // Any other result stays on the email step; a missing key throws
                            // JSONException, which is only logged.
                            if (jobj.getString("result").equals("successfully")) {

                                DriverId = jobj.getString("id");
                                DriverEmail = jobj.getString("email");
                                DriverMobile = jobj.getString("contact");

                                Log.e("Updated", "User Id- "+DriverId);
                                Log.e("Updated", "User Email- "+DriverEmail);
                                Log.e("Updated", "User Mobile- "+DriverMobile);

                                // These copies are what twilioSMSTask posts, so they are set
                                // before it is queued.
                                contact_twilio = DriverMobile;
                                otp = String.valueOf(otpCode);

                                // The mail step opens the code dialog; the SMS request runs on its
                                // own and its outcome does not affect verification.
                                sendEmail();
                                twilioSMSTask();
                            }
                            else {
                                Toast.makeText(ForgotPasswordActivity.this, getResources().getString(R.string.email_not_registered) + " in Faxi Taxi", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            Log.e("JSONException - ", e1.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Any Volley error, server-side or network, is reported to the user as a
                        // connectivity problem.
                        pd.dismiss();
                        Toast.makeText(ForgotPasswordActivity.this, R.string.check_internet, Toast.LENGTH_SHORT).show();
                        Log.e("VolleyError - ", String.valueOf(volleyError));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Creating Map String Params.
                Map<String, String> params = new HashMap<>();
                // Adding All values to Params.
                params.put("driver_email", email);

                Log.e("params ", "User Detail - " + params);
                return params;
            }
        };
        // Creating RequestQueue.
        RequestQueue requestQueue = Volley.newRequestQueue(ForgotPasswordActivity.this);

        // Adding the StringRequest object into requestQueue.
        requestQueue.add(stringRequest);
    }

    /**
     * Posts the phone number and code to the SMS endpoint; the success branch is empty and errors
     * are only logged, so the user sees no result either way.
     */
    public void twilioSMSTask() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerAddress.twiliosmsURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Res ", "twiliosms - " + response);
                        try {
                            JSONObject jobj = new JSONObject(response);
                            if (jobj.getString("result").equals("successfully")) {

                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            Log.e("JSONException - ", e1.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e("VolleyError - ", String.valueOf(volleyError));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Creating Map String Params.
                Map<String, String> params = new HashMap<>();
                // Adding All values to Params.
                try {
                    // Content-Type is sent here as an ordinary body parameter next to to_contact
                    // and generate_otp.
                    params.put("Content-Type", "application/json; charset=utf-8");
                    params.put("to_contact", contact_twilio);
                    params.put("generate_otp", otp);

                    Log.e("params ", "twiliosms - " + params.keySet());
                } catch (Exception e) {
                    Log.e("Ex ", "twiliosms - " + params.keySet());
                }
                return params;
            }
        };
        // Creating RequestQueue.
        try {
            // Any exception while creating the queue or adding the request is caught and ignored.
            RequestQueue requestQueue = Volley.newRequestQueue(ForgotPasswordActivity.this);
            // Adding the StringRequest object into requestQueue.
            requestQueue.add(stringRequest);
        } catch (Exception e1) {
        }
    }


    /**
     * Posts DriverId and NewPassword; DriverId comes from a successful lookup, which the dialog
     * flow requires before the reset fields appear.
     */
    public void ChangePasswordMethod() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerAddress.ResetPasswordURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Res ", "Changed Password- " + response);

                        try {
                            JSONObject jobj = new JSONObject(response);

                            // Success needs an exact match of this result text, including its
                            // double space; any other reply, a parse error or a network error
                            // dismisses the spinner and shows the same failure toast.
                            if (jobj.getString("result").equals("Password changed  successfully")) {
                                progressDialog.dismiss();
                                resetPasswordDialog();
                            }
                            else {
                                progressDialog.dismiss();
                                Toast.makeText(ForgotPasswordActivity.this, R.string.updation_failed, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e1) {
                            progressDialog.dismiss();
                            Toast.makeText(ForgotPasswordActivity.this, R.string.updation_failed, Toast.LENGTH_LONG).show();
                            e1.printStackTrace();
                            Log.e("JSONException - ", e1.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        progressDialog.dismiss();
                        Toast.makeText(ForgotPasswordActivity.this, R.string.updation_failed, Toast.LENGTH_LONG).show();
                        Log.e("VolleyError - ", String.valueOf(volleyError));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Creating Map String Params.
                Map<String, String> params = new HashMap<>();
                // Adding All values to Params.
                params.put("driver_id", DriverId);
                params.put("new_password", NewPassword);

                Log.e("params ", "ResetPassword - " + params.keySet());
                return params;
            }
        };
        // Creating RequestQueue.
        RequestQueue requestQueue = Volley.newRequestQueue(ForgotPasswordActivity.this);
        // Adding the StringRequest object into requestQueue.
        requestQueue.add(stringRequest);
    }

    /**
     * Confirmation dialog that can only be left through its text, which opens the login screen and
     * finishes this activity.
     */
    void resetPasswordDialog() {
        final android.support.v7.app.AlertDialog resetPassdialog = new android.support.v7.app.AlertDialog.Builder(ForgotPasswordActivity.this).create();;
        View resetPassview = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_reset_pass, null);

        resetPassdialog.setCancelable(false);

        TextView txt_resetPass = (TextView) resetPassview.findViewById(R.id.txt_reset_pass);
        txt_resetPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassdialog.dismiss();
                Intent intent = new Intent(ForgotPasswordActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        resetPassdialog.setView(resetPassview);
        resetPassdialog.setCanceledOnTouchOutside(false);
        resetPassdialog.show();
    }

    //On Backpressed Method
    @Override
    public void onBackPressed() {
        // super.onBackPressed() runs the default back handling first; the login screen is then
        // started explicitly and this activity finished.
        super.onBackPressed();
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
