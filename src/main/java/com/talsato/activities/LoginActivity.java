/*
 * Runs the driver sign-in screen. On creation it asks for runtime permissions, applies the saved
 * UI language and pre-fills any remembered credentials. The login button checks the fields, joins
 * the picker's dialing code to the typed number and calls loginTask, which posts them with Volley.
 * A successful JSON reply is copied into the "Report" preferences and opens Drawer_Activity.
 * Remember-me is held only by which of two check images is visible, and that decides whether
 * "DRIVERMOBILEPASS" keeps or blanks the typed values. pd is shown before each request and
 * dismissed by its callbacks.
 */
package com.talsato.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeErrorDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;
import com.talsato.R;
import com.talsato.Util.NetworkUtil;
import com.talsato.WebServer.ServerAddress;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.hbb20.CountryCodePicker;
import com.talravan.snackbar.SnackBarItem;
import com.talravan.snackbar.SnackBarListener;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements SnackBarListener {

    /**
     * Built once in onCreate, not cancelable. The login handler shows it before loginTask, and the
     * response and error callbacks dismiss it.
     */
    ProgressDialog pd;
    /**
     * Null until the first loginTask call creates it, then reused for later login attempts.
     */
    RequestQueue requestQueue;
    Button button;
    CountryCodePicker ccpGetNumber;
    EditText editText_contact, editText_password;
    TextView textView;

    TextView txt_ForgotPassword;
    ImageView checkedImage, uncheckedImage;
    String pemail;
    /**
     * Holds dialing code plus typed number, set just before loginTask. getParams reads it when
     * Volley builds the body, so it must be assigned before the request is queued.
     */
    String username = "";
    /**
     * Sent as the login password and also copied into "Report" under driver_password on success.
     */
    String password = "";
    String status = "";
    String id = "";
    String first_name = "";
    String email = "";
    String contact = "";
    String image = "";
    String address = "";
    String city = "";
    String Dob = "";
    String vehicle_no = "";
    String vehicle_type = "";
    String vehicle_id = "";
    String pin_code = "";
    String countrynamecode = "";
    String language = "";
    /**
     * Preferences file whose "language" key onCreate reads to pick the UI locale.
     */
    public static final String LanguageShared = "languageshred";
    /**
     * Refreshed from the picker on every login tap, then used both for libphonenumber validation
     * and as the username prefix.
     */
    String countryCode;

    ImageView backbtnimg;

    /**
     * "Report" preferences; editor below is shared by both response handlers, each of which
     * commits its own writes.
     */
    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    String FB_id, FB_name, FB_contact, FB_email;
    String refreshedToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Request code passed to requestPermissions; nothing in this class reads it back.
        int PERMISSION_ALL = 1;

        String[] PERMISSIONS = {
                Manifest.permission.INTERNET,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.DISABLE_KEYGUARD,
        };

        // hasPermissions returns true below API 23, so the system prompt is only raised on API 23+
        // when at least one entry is not yet granted.
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }

        // The saved language is applied before setContentView so the layout's strings are inflated
        // in that locale.
        SharedPreferences languagePreferences = getSharedPreferences(LanguageShared, MODE_PRIVATE);
        language = languagePreferences.getString("language", "");

        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        // Overrides the base context's resource configuration and display metrics, which is what
        // later getString calls in this activity use.
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_login);

        // Window.setStatusBarColor only exists from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = this.getWindow();
            window.setStatusBarColor(ContextCompat.getColor(LoginActivity.this, R.color.black_color));

        }

        editText_contact = (EditText) findViewById(R.id.username);

        editText_password = (EditText) findViewById(R.id.password);
        textView = (TextView) findViewById(R.id.newuser);
        ccpGetNumber = (CountryCodePicker) findViewById(R.id.ccp_login);
        button = (Button) findViewById(R.id.btn_login);
        txt_ForgotPassword = (TextView) findViewById(R.id.txt_forgot);

        checkedImage = (ImageView) findViewById(R.id.checked_img);
        uncheckedImage = (ImageView) findViewById(R.id.unchecked_img);
        backbtnimg = (ImageView) findViewById(R.id.back_btn_img_login);

        preferences = getSharedPreferences("Report", Context.MODE_PRIVATE);
        editor = preferences.edit();


        // Remembered credentials; each setText falls back to an empty field when nothing was
        // saved.
        SharedPreferences sp = getSharedPreferences("DRIVERMOBILEPASS", Context.MODE_PRIVATE);
        editText_contact.setText(sp.getString("drivermobile", ""));
        editText_password.setText(sp.getString("driverpass", ""));


        txt_ForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // A saved mobile number means remember-me was on at the last login, so the box starts
        // checked and the saved country is restored in the picker.
        if (!sp.getString("drivermobile", "").equals(""))
        {
            checkedImage.setVisibility(View.VISIBLE);
            uncheckedImage.setVisibility(View.GONE);
            ccpGetNumber.setCountryForNameCode(sp.getString("country", ""));
        }
        else
        {
            checkedImage.setVisibility(View.GONE);
            uncheckedImage.setVisibility(View.VISIBLE);
        }


        // The two images act as a single checkbox: tapping either swaps their visibility, and the
        // login handler later reads checkedImage's visibility as the choice.
        checkedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedImage.setVisibility(View.GONE);
                uncheckedImage.setVisibility(View.VISIBLE);
            }
        });

        uncheckedImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkedImage.setVisibility(View.VISIBLE);
                uncheckedImage.setVisibility(View.GONE);
            }
        });


        backbtnimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(LoginActivity.this, SelectLanguageActivity.class);
                startActivity(intent);
                finish();

            }
        });

        // Not cancelable, so only the request callbacks can close it while a login is pending.
        pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.login_progress));
        pd.setCancelable(false);


        // Registration is started without finish, so back returns to this screen.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(LoginActivity.this, Registration_page.class);
                startActivity(intent);


            }
        });


        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                String emailRegex = "\\b[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}\\b";

                Pattern pattern = Pattern.compile(emailRegex);

                Matcher m = pattern.matcher(editText_contact.getText().toString());

                // Contact is checked before password; each empty field sets an inline error, takes
                // focus and ends the tap without a request.
                if (editText_contact.getText().length() == 0) {
                    editText_contact.setError(getResources().getString(R.string.validmobile));
                    editText_contact.requestFocus();
                } else if (editText_password.getText().length() == 0) {
                    editText_password.setError(getResources().getString(R.string.validpassword));
                    editText_password.requestFocus();
                } else {

                    // Without a connection a toast is shown and no phone validation runs.
                    if (NetworkUtil.haveNetworkConnection(LoginActivity.this)) {

                        countryCode = ccpGetNumber.getFullNumberWithPlus();

                        // Two checks in turn: the raw text must fully match the platform phone
                        // pattern, then libphonenumber must accept it for the region of the picked
                        // dialing code. If the first check fails, the tap ends with no message.
                        if (isValidPhoneNumber(editText_contact.getText().toString())) {
                            boolean status = validateUsing_libphonenumber(countryCode, editText_contact.getText().toString());
                            if (status) {
                                // For example, a picker value "+91" and typed "9876543210" give
                                // username "+919876543210".
                                username = countryCode + editText_contact.getText().toString();
                                password = editText_password.getText().toString();
                                pd.show();
                                try {
                                    // Hides the keyboard before the request; any failure here is
                                    // only logged so login still goes ahead.
                                    InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(button.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                } catch (Exception e) {
                                    Log.e("Exception ", "spinner_RCVerify - " + e.toString());
                                }

                                // loginTask only queues the request, so the preference writes
                                // below run at once, before any reply arrives.
                                loginTask();

                                if (checkedImage.getVisibility() == View.VISIBLE) {

                                    SharedPreferences sp = getSharedPreferences("DRIVERMOBILEPASS", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor edit = sp.edit();
                                    edit.putString("drivermobile", editText_contact.getText().toString());
                                    edit.putString("driverpass", editText_password.getText().toString());
                                    // The country name code stored here is what onCreate passes to
                                    // setCountryForNameCode on the next launch.
                                    edit.putString("country", ccpGetNumber.getSelectedCountryNameCode().toString());
                                    edit.commit();
                                } else {
                                    // Blanking all three keys makes the next onCreate see an empty
                                    // mobile and start with the box unchecked.
                                    SharedPreferences sp = getSharedPreferences("DRIVERMOBILEPASS", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor edit = sp.edit();
                                    edit.putString("drivermobile", "");
                                    edit.putString("driverpass", "");
                                    edit.putString("country", "");
                                    edit.commit();
                                }
                            } else {
                                Log.e("hhhhhhh", "something went wrong");
                            }
                        }
                    } else {
                        Toast.makeText(LoginActivity.this, R.string.nointernet, Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
    }

    /**
     * Returns false at the first permission not granted. Returns true below API 23, when context
     * or permissions is null, or when the array is empty.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Null or empty text is rejected; otherwise the whole string must match the platform phone
     * pattern, so any extra characters make it fail.
     */
    public boolean isValidPhoneNumber(CharSequence phoneNumber) {
        if (!TextUtils.isEmpty(phoneNumber)) {
            return Patterns.PHONE.matcher(phoneNumber).matches();
        }
        return false;
    }

    /**
     * Turns the dialing code into a region and parses the number against it. Integer.parseInt
     * accepts a leading '+', so "+91" yields 91. If parsing throws, phoneNumber stays null and the
     * result is false. When invalid, it also puts the error message on the contact field.
     */
    public boolean validateUsing_libphonenumber(String countryCode, String phNumber) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        String isoCode = phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(countryCode));
        Phonenumber.PhoneNumber phoneNumber = null;
        try {
            phoneNumber = phoneUtil.parse(phNumber, isoCode);
        } catch (NumberParseException e) {
            System.err.println(e);
        }

        boolean isValid = phoneNumber != null && phoneUtil.isValidNumber(phoneNumber);

        if (isValid) {
            String internationalFormat = phoneUtil.format(
                    phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
        } else {

            editText_contact.setError(LoginActivity.this.getResources().getString(R.string.InvalidMobile));
            editText_contact.requestFocus();
        }

        return isValid;
    }

    private void loginTask() {

        // POSTs the form built by getParams to the driver login URL. Both callbacks run on the
        // main thread, so they can touch views and pd directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerAddress.DriverLoginURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("res ", "login- " + response);
                        try {
                            // Dismissed before parsing, so a malformed reply still closes the
                            // dialog.
                            pd.dismiss();
                            JSONObject jobj = new JSONObject(response);
                            // Only the exact result "successfully" counts as success; any other
                            // value shows the red snackbar. getString throws if a key is missing,
                            // so a success reply lacking any field skips storage and navigation
                            // and is only logged.
                            if (jobj.getString("result").equals("successfully")) {

                                id = jobj.getString("id");
                                first_name = jobj.getString("name");
                                email = jobj.getString("email");
                                contact = jobj.getString("contact");
                                image = jobj.getString("Image");
                                address = jobj.getString("Address");
                                city = jobj.getString("city");
                                Dob = jobj.getString("Dob");
                                vehicle_no = jobj.getString("vehicle_no");

                                editor.putString("driver_id", id);
                                editor.putString("driver_name", first_name);
                                editor.putString("driver_email", email);
                                editor.putString("driver_password", password);
                                editor.putString("driver_contact", contact);
                                editor.putString("driver_image", image);
                                editor.putString("driver_address", address);
                                editor.putString("driver_city", city);
                                // pin_code, vehicle_id and vehicle_type are not read from the
                                // reply here, so they are stored with the values the fields
                                // already hold.
                                editor.putString("driver_pin_code", pin_code);
                                editor.putString("driver_dob", Dob);
                                editor.putString("driver_vehicle_id", vehicle_id);
                                editor.putString("driver_vehicle_no", vehicle_no);
                                editor.putString("driver_vehicle_type", vehicle_type);
                                editor.putString("login_status", "login");
                                // commit writes synchronously, so Drawer_Activity sees
                                // login_status and the driver keys as soon as it starts.
                                editor.commit();

                                Toast.makeText(getApplicationContext(), R.string.login_success, Toast.LENGTH_SHORT).show();

                                Intent intent = new Intent(LoginActivity.this, Drawer_Activity.class);
                                startActivity(intent);
                                // finish removes the login screen so back from the drawer does not
                                // return here.
                                finish();

                            } else {

                                // The object " " is handed back to this activity's listener
                                // callbacks, which do nothing with it.
                                new SnackBarItem.Builder(LoginActivity.this)
                                        .setMessage(LoginActivity.this.getResources().getString(R.string.invalid_login))
                                        .setObject(" ")
                                        .setSnackBarMessageColorResource(R.color.txt_text_colorWhite)
                                        .setSnackBarBackgroundColorResource(R.color.color_alert_red)
                                        .setMessageTextAppearance(R.style.MessageTextAppearance)
                                        .setSnackBarListener(LoginActivity.this)
                                        .show();

                            }
                        } catch (JSONException e) {
                            Log.e("Ex ", "DriverLogin" + e.toString());
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // the progress dialog is not cancelable, so close it on failure
                pd.dismiss();
            }
        }) {
            // Volley calls this when it builds the body, so it sends the username and password
            // held at that moment, with status fixed at "1".
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();

                params.put("contact", username);
                params.put("password", password);
                params.put("status", "1");
                Log.e("params", "contact- " + username + ", status- 1");
                return params;
            }
        };

        // The queue uses the application context so it does not hold this activity. Any exception
        // while creating the queue or adding the request is swallowed, leaving pd shown.
        try {
            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getApplicationContext());
            requestQueue.add(stringRequest);
        } catch (Exception ignored) {

        }

    }

    /**
     * Posts the current id to the driver detail URL. On a "successfully" reply it overwrites the
     * five identity keys in "Report", dismisses pd and opens Drawer_Activity. It needs id to be
     * set beforehand, since getParams sends it as driver_id.
     */
    public void FetchDriverDetailMethod() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerAddress.FetchDriverDetailURL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        Log.e("Response", " Fetch User Detail- " + response);

                        try {
                            JSONObject jobj = new JSONObject(response);

                            // Any other result value leaves preferences, pd and the screen as they
                            // are.
                            if (jobj.getString("result").equals("successfully")) {

                                id = jobj.getString("id");
                                first_name = jobj.getString("name");
                                email = jobj.getString("email");
                                contact = jobj.getString("contact");
                                image = jobj.getString("Image");

                                Log.e("Updated", "Name- " + first_name);
                                Log.e("Updated", "Email- " + email);
                                Log.e("Updated", "Mobile- " + contact);
                                Log.e("Updated", "Image- " + image);


                                editor.putString("driver_id", id);
                                editor.putString("driver_name", first_name);
                                editor.putString("driver_email", email);
                                editor.putString("driver_contact", contact);
                                editor.putString("driver_image", image);
                                editor.commit();

                                pd.dismiss();
                                Toast.makeText(getApplicationContext(), "Login successfull", Toast.LENGTH_SHORT).show();

                                Intent intent = new Intent(LoginActivity.this, Drawer_Activity.class);
                                startActivity(intent);
                                finish();


                            }
                        } catch (JSONException e) {
                            // A parse failure dismisses pd but stays on this screen.
                            pd.dismiss();
                            e.printStackTrace();

                            Log.e("JSONException - ", e.toString());
                        }
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.e("VolleyError - ", String.valueOf(error));
                    }
                }
        ) {

            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("driver_id", id);

                Log.e("params ", " driver detail - " + params);
                return params;
            }
        };
        // A fresh queue is created for every call instead of the shared requestQueue field.
        RequestQueue requestQueue = Volley.newRequestQueue(LoginActivity.this);
        requestQueue.add(stringRequest);

    }

    /**
     * Builds a cancelable error dialog with a fixed message and an OK button. The button's closure
     * is empty, so tapping it adds nothing beyond the library's own handling.
     */
    private void showAlertDialog() {

        AwesomeErrorDialog awesomeDialog = new AwesomeErrorDialog(this)
                .setTitle("Alert Message")
                .setMessage("Your account is not approved by\nFaxi Taxi Driver administrator yet.")
                .setColoredCircle(R.color.color_red)
                .setDialogIconAndColor(R.drawable.ic_dialog_error, R.color.white)
                .setCancelable(true);
        awesomeDialog.setButtonText(getString(R.string.dialog_ok_button))
                .setButtonBackgroundColor(R.color.color_red)
                .setButtonText(getString(R.string.dialog_ok_button))
                .setErrorButtonClick(new Closure() {
                    @Override
                    public void exec() {

                    }
                })
                .show();
    }

    /**
     * Same dialog layout as showAlertDialog, with a different message and the primary color.
     */
    private void showAlertDisApprove() {

        AwesomeErrorDialog awesomeDialog = new AwesomeErrorDialog(this)
                .setTitle("Alert Message")
                .setMessage("Your account will approve by admin. Please contact Faxi Driver administrator.")
                .setColoredCircle(R.color.colorPrimary)
                .setDialogIconAndColor(R.drawable.ic_dialog_error, R.color.white)
                .setCancelable(true);
        awesomeDialog.setButtonText(getString(R.string.dialog_ok_button))
                .setButtonBackgroundColor(R.color.colorPrimary)
                .setButtonText(getString(R.string.dialog_ok_button))
                .setErrorButtonClick(new Closure() {
                    @Override
                    public void exec() {

                    }
                })
                .show();
    }

    /**
     * Same dialog layout, with the low-wallet message and the screen background color.
     */
    private void showAlertWallet() {

        AwesomeErrorDialog awesomeDialog = new AwesomeErrorDialog(this)
                .setTitle("Alert Message")
                .setMessage("Your wallet balance is low. please contact to admin.")
                .setColoredCircle(R.color.screen_background_color)
                .setDialogIconAndColor(R.drawable.ic_dialog_error, R.color.white)
                .setCancelable(true);
        awesomeDialog.setButtonText(getString(R.string.dialog_ok_button))
                .setButtonBackgroundColor(R.color.screen_background_color)
                .setButtonText(getString(R.string.dialog_ok_button))
                .setErrorButtonClick(new Closure() {
                    @Override
                    public void exec() {

                    }
                })
                .show();
    }

    /**
     * Same dialog layout, with the already-logged-in-elsewhere message.
     */
    private void showAlertLogin() {

        AwesomeErrorDialog awesomeDialog = new AwesomeErrorDialog(this)
                .setTitle("Alert Message")
                .setMessage("You Are Already Login In Other Device.\nPlease Logout First.")
                .setColoredCircle(R.color.screen_background_color)
                .setDialogIconAndColor(R.drawable.ic_dialog_error, R.color.white)
                .setCancelable(true);
        awesomeDialog.setButtonText(getString(R.string.dialog_ok_button))
                .setButtonBackgroundColor(R.color.screen_background_color)
                .setButtonText(getString(R.string.dialog_ok_button))
                .setErrorButtonClick(new Closure() {
                    @Override
                    public void exec() {

                    }
                })
                .show();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeApplication();
    }

    @Override
    public void onSnackBarStarted(Object object) {

    }

    @Override
    public void onSnackBarFinished(Object object, boolean actionPressed) {

    }

    /**
     * finish ends this activity, and moveTaskToBack(true) sends the task behind others even when
     * this is not its root activity.
     */
    public void closeApplication() {
        finish();
        moveTaskToBack(true);
    }
}
