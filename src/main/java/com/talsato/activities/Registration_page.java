/*
 * Collects a driver's sign-up details on one screen, checks them in a fixed order and, once they
 * all pass, saves them to private preferences and posts a one-time-code request before opening the
 * OTP verification screen with the same values. A profile photo from the camera or the gallery is
 * scaled down, written to the MediaStore, read back, and kept as a Base64 string plus a file name;
 * the submit check will not pass without it. Listeners, onActivityResult and the network callbacks
 * share state through instance fields. The camera output Uri set in takePicture must still be
 * there when onActivityResult runs, so it is saved in the instance state. Two further paths post
 * the details straight to the register URL, one with Volley and one with an AsyncTask, and both
 * end at the login screen.
 */
package com.talsato.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeSuccessDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;
import com.talsato.Model.VehicleType;
import com.talsato.R;
import com.talsato.Util.FilePath;
import com.talsato.Util.NetworkUtil;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.hbb20.CountryCodePicker;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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

/**
 * Most state lives in package-private fields rather than locals because anonymous listeners,
 * onActivityResult and the request callbacks write and read the same values at different times.
 */
public class Registration_page extends Activity {
    Button button;
    TextView alreadyAccount;
    EditText editText_name, editText_contact, editText_email, editText_password, editText_address, cityEditText;
    EditText stateEditText, countryEditText, dobEditText;
    CircleImageView circleImageView;
    RadioGroup radioGroup;
    RadioButton malebtn, femalebtn;
    ImageView nextbtn;
    /**
     * Set to today's date on each tap of the birth date field and used as the picker's starting
     * date; month is zero-based, as Calendar returns it.
     */
    int year, month, day;
    /**
     * The form fields here are filled only after every check on the register button passes, and
     * twiliosmsTask's getParams and response listener read them later; bookingdate and sessiondate
     * hold the chosen birth date in two other orders, and countryCode holds the picker's full
     * number with a plus.
     */
    String name = "", address = "",
            email = "", contactTwilio = "",
            password = "", filename = "", result = "",
            OTP = "", City = "", State = "",
            Country = "", driverGender = "",
            driverDOB = "", bookingdate = "",
            sessiondate = "",countryCode;

    CountryCodePicker ccpGetNumber;
    /**
     * Assigned a SecureRandom in onCreate and used only to draw the six-digit OTP.
     */
    Random random;
    /**
     * One non-cancelable progress dialog is shared by twiliosmsTask and RegistrationTask; each
     * shows it before its request and dismisses it in its callbacks.
     */
    ProgressDialog pd;
    String id, current_email;

    /**
     * Request codes that onActivityResult switches on to tell a camera result from a gallery
     * result.
     */
    private static final int CAMERA_REQUEST = 1;
    private static final int PICK_FROM_GALLERY = 2;
    /**
     * Output location handed to the camera app; onActivityResult reads it instead of the result
     * intent, so it is written to and restored from the saved instance state.
     */
    Uri picUri;
    ArrayList<VehicleType> arrayListVehicle;
    /**
     * Set by createImageFile to the absolute path of the file it names.
     */
    private String imageFilePath = "";

    /**
     * selectedImagePath is the file path of the current photo and is also stored for the next
     * visit; an empty base64String means no photo has been processed yet, and the register check
     * stops on that.
     */
    String selectedImagePath = "";
    String base64String = "";
    LinearLayout linearLayout, editimgLayout,lay_DriverDetail;
    /**
     * Last path segment of the chosen photo, sent as the image name with the OTP request extras.
     */
    String fileName = "";
    Bitmap bitmap;
    /**
     * Folder under the public Pictures directory that createImageFile4 puts camera files in.
     */
    private static final String IMAGE_DIRECTORY_NAME = "TalsaTo";
    public static final int REQUEST_PERMISSION = 200;
    /**
     * Request code passed when storage read permission is asked for from the camera result path.
     */
    private static final int REQUEST_READ_PERMISSION = 100;
    File photoFile;
    FragmentManager fragmentManager;
    String picresult;


    /**
     * Name of the private preferences file, followed by the keys the form is saved under after a
     * passing submit and read back from in onCreate to refill the form.
     */
    public static final String SHARED_PREF = "sharedpref";
    public static final String DRIVER_NAME = "drivername";
    public static final String DRIVER_ADDRESS = "driveraddress";
    public static final String DRIVER_EMAIL = "driveremail";
    public static final String DRIVER_PASSWORD = "driverpass";
    public static final String DRIVER_MOBILE = "drivermobile";
    public static final String DRIVER_FULL_NUMBER = "driverfullnumber";
    public static final String DRIVER_STATE = "driverstate";
    public static final String DRIVER_CITY = "drivercity";
    public static final String DRIVER_COUNTRY = "drivercountry";
    public static final String DRIVER_IMAGE_PATH = "driverimagepath";
    public static final String DRIVER_DOB = "driverdob";
    public static final String DRIVER_GENDER = "drivergender";
    public static final String IMAGE_NAME = "imagename";
    public static final String IMAGE_BASE64STRING = "base64string";
    /**
     * MOBILE_COUNTRY_CODE stores the picker's full value with plus, while MOBILE_COUNTRY_NAME_CODE
     * stores the region name code that onCreate uses to reselect the picker's country.
     */
    public static final String MOBILE_COUNTRY_CODE= "countrycode";
    public static final String MOBILE_COUNTRY_NAME_CODE= "countrynamecode";
    String countrynamecode="";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_page);
        // The camera app can cause the system to destroy this activity while it is in the
        // background; without restoring picUri here, onActivityResult would have no location to
        // read the photo from.
        if (savedInstanceState != null) picUri = savedInstanceState.getParcelable("picUri");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black_color));
        }
        editText_name = findViewById(R.id.edt_name);
        editText_contact = findViewById(R.id.contact);
        editText_email = findViewById(R.id.email);
        editText_password = findViewById(R.id.r_password);
        editText_address = findViewById(R.id.addresss);
        alreadyAccount = findViewById(R.id.already_account);
        cityEditText = findViewById(R.id.addresss_city);
        stateEditText = findViewById(R.id.addresss_state);
        countryEditText = findViewById(R.id.addresss_country);
        dobEditText = findViewById(R.id.dob_edit);
        editimgLayout = findViewById(R.id.reg_edit_profile);
        radioGroup = findViewById(R.id.gender);
        malebtn = findViewById(R.id.male);
        femalebtn = findViewById(R.id.female);
        nextbtn = findViewById(R.id.next_btn_img);
        circleImageView = findViewById(R.id.profile_image_reg);
        button = findViewById(R.id.register);
        ccpGetNumber = findViewById(R.id.ccp_getFullNumber);
        lay_DriverDetail=findViewById(R.id.lay_reg_driver);

        // Every key defaults to an empty string, so a first visit leaves all fields blank and
        // base64String empty.
        SharedPreferences sp = getSharedPreferences(SHARED_PREF, MODE_PRIVATE);
        String drivername = sp.getString(DRIVER_NAME, "");
        String drivermobile = sp.getString(DRIVER_MOBILE, "");
        String get_countrycode= sp.getString(MOBILE_COUNTRY_CODE,"");
        String driveremail = sp.getString(DRIVER_EMAIL, "");
        String driveraddress = sp.getString(DRIVER_ADDRESS, "");
        String drivercity = sp.getString(DRIVER_CITY, "");
        String driverstate = sp.getString(DRIVER_STATE, "");
        String drivercountry = sp.getString(DRIVER_COUNTRY, "");
        driverGender = sp.getString(DRIVER_GENDER, "");
        String driverdob = sp.getString(DRIVER_DOB, "");
        fileName = sp.getString(IMAGE_NAME, "");
        base64String=sp.getString(IMAGE_BASE64STRING, "");
        String driverpassword = sp.getString(DRIVER_PASSWORD, "");
        selectedImagePath = sp.getString(DRIVER_IMAGE_PATH, "");
        countrynamecode = sp.getString(MOBILE_COUNTRY_NAME_CODE, "");

        // A non-empty saved name marks an earlier passing submit; since all keys are written
        // together only after every check passes, the other values are present too.
        if(! drivername.equals(""))
        {
            editText_name.setText(drivername);
            // The picker's country is set from its saved name code before the number text is
            // restored.
            ccpGetNumber.setCountryForNameCode(countrynamecode);
            editText_contact.setText(drivermobile);
            editText_email.setText(driveremail);
            editText_password.setText(driverpassword);
            editText_address.setText(driveraddress);
            cityEditText.setText(drivercity);
            stateEditText.setText(driverstate);
            countryEditText.setText(drivercountry);
            dobEditText.setText(driverdob);
            // The saved gender is compared with the male button's label; any other value checks
            // the female button. Checking a button fires the group listener, which sets
            // driverGender from that label again.
            if (driverGender.equals(malebtn.getText().toString()))
            {
               malebtn.setChecked(true);
            }
            else
            {
                femalebtn.setChecked(true);

            }

            // The stored file path is parsed straight into a Uri for the preview; fileName and
            // base64String are already restored, so submitting again does not need a new photo.
            circleImageView.setImageURI(Uri.parse(selectedImagePath));
        }

        // Leaves the form for the login screen and finishes this activity, so back does not return
        // here.
        alreadyAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Registration_page.this, LoginActivity.class);
                startActivity(intent);
                finish();

            }
        });

        // Opens the vehicle details screen with no checks on this form and finishes this activity.
        nextbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Registration_page.this, VehicleDetailAddActivity.class);
                startActivity(intent);
                finish();

            }
        });

        random = new SecureRandom();
        pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.login_progress));
        // Not cancelable, so back cannot dismiss it while a request is pending; only the request
        // callbacks close it.
        pd.setCancelable(false);
        editText_name.requestFocus();


//************************* gender wise choosing ********************************************************


        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // driverGender takes the checked button's visible label, the same text onCreate
                // compares when it restores the form.
                RadioButton genderbtn = radioGroup.findViewById(checkedId);
                driverGender = genderbtn.getText().toString();
            }
        });

//        *******************************button for next page ********************************************

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Pattern pattern = Pattern
                        .compile("\\b[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}\\b");
                Matcher matcher = pattern.matcher(editText_email.getText().toString());

                // Connectivity is tested before any field; when offline only the no-internet toast
                // appears and no field is checked.
                if (NetworkUtil.haveNetworkConnection(Registration_page.this)) {
                    // Checks run top to bottom and the first failure sets its error and focus and
                    // ends the click; for example, with a name filled and the contact empty, only
                    // the contact field shows an error.
                    if (editText_name.getText().toString().length() == 0) {
                        editText_name.setError(getResources().getString(R.string.enter_name));
                        editText_name.requestFocus();
                    } else if (editText_contact.getText().toString().length() == 0) {
                        editText_contact.setError(getResources().getString(R.string.enter_mobile));
                        editText_contact.requestFocus();
                    } else if (editText_email.getText().toString().length() == 0) {
                        editText_email.setError(getResources().getString(R.string.enter_email));
                        editText_email.requestFocus();
                    } else if (!matcher.find()) {
                        Toast.makeText(Registration_page.this, getResources().getString(R.string.invalid_email), Toast.LENGTH_SHORT).show();
                        editText_email.requestFocus();
                    } else if (editText_password.getText().toString().length() == 0) {
                        editText_password.setError(getResources().getString(R.string.enter_password));
                        editText_password.requestFocus();
                    } else if (editText_password.getText().toString().length() < 6) {
                        editText_password.setError(getResources().getString(R.string.password_length));
                        editText_password.requestFocus();
                    } else if (editText_address.getText().toString().length() == 0) {
                        editText_address.setError(getResources().getString(R.string.enter_address));
                        editText_address.requestFocus();
                    } else if (cityEditText.getText().toString().length() == 0) {
                        cityEditText.setError(getResources().getString(R.string.enter_city));
                        cityEditText.requestFocus();
                    } else if (stateEditText.getText().toString().length() == 0) {
                        stateEditText.setError(getResources().getString(R.string.enter_state));
                        stateEditText.requestFocus();
                    } else if (countryEditText.getText().toString().length() == 0) {
                        countryEditText.setError(getResources().getString(R.string.enter_country));
                        countryEditText.requestFocus();
                    } else if (driverGender.equals("")) {
                        Toast.makeText(Registration_page.this, getResources().getString(R.string.select_gender), Toast.LENGTH_SHORT).show();
                    } else if (dobEditText.getText().toString().length() == 0) {
                        dobEditText.setError(getResources().getString(R.string.select_dob));
                        dobEditText.requestFocus();
                    } else if (base64String.equals("")) {
                        Toast.makeText(Registration_page.this, getResources().getString(R.string.select_image), Toast.LENGTH_SHORT).show();
                    } else {


                        // Picker values are read only after all field checks pass, so countryCode
                        // and countrynamecode change only on a submit that reaches this point.
                        countryCode = ccpGetNumber.getFullNumberWithPlus();
                        countrynamecode =ccpGetNumber.getSelectedCountryNameCode();
                        boolean status;
                        // The phone number goes through two checks in sequence: a loose pattern
                        // match first, then the libphonenumber check, and only the second sets an
                        // error on the field when it fails.
                        if (isValidPhoneNumber(editText_contact.getText().toString())) {
                            status = validateUsing_libphonenumber(countryCode, editText_contact.getText().toString());
                            if (status) {

                                try {
                                    // Hides the soft keyboard before the progress dialog appears;
                                    // any failure here is only logged, so submission goes on.
                                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(button.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                } catch (Exception e) {
                                    Log.e("Exception ", "spinner_RCVerify - " + e.toString());
                                }

                                // nextInt(1000000) gives 0 to 999999 and %06d pads with leading
                                // zeros, so the code is always six digits; for example 4217
                                // becomes "004217".
                                OTP = String.format("%06d", random.nextInt(1000000));
                                name = editText_name.getText().toString();
                                address = editText_address.getText().toString();
                                email = editText_email.getText().toString();
                                password = editText_password.getText().toString();
                                City = cityEditText.getText().toString();
                                State = stateEditText.getText().toString();
                                Country = countryEditText.getText().toString();
                                driverDOB = dobEditText.getText().toString();
                                // The full number is the picker value joined to the typed digits
                                // with no separator, so "+91" and "9876543210" give
                                // "+919876543210".
                                contactTwilio =countryCode+ editText_contact.getText().toString();

                                // Everything is saved before the request so that returning to this
                                // screen refills it; commit writes synchronously, so the values
                                // are on disk before the request starts.
                                SharedPreferences sp = getSharedPreferences(SHARED_PREF, MODE_PRIVATE);
                                SharedPreferences.Editor editor = sp.edit();
                                editor.putString(DRIVER_NAME, name);
                                editor.putString(MOBILE_COUNTRY_CODE, countryCode);
                                editor.putString(DRIVER_MOBILE, editText_contact.getText().toString());
                                editor.putString(DRIVER_EMAIL, email);
                                editor.putString(DRIVER_PASSWORD, password);
                                editor.putString(DRIVER_ADDRESS, address);
                                editor.putString(DRIVER_CITY, City);
                                editor.putString(DRIVER_STATE, State);
                                editor.putString(DRIVER_COUNTRY, Country);
                                editor.putString(DRIVER_GENDER, driverGender);
                                editor.putString(DRIVER_DOB, driverDOB);
                                editor.putString(IMAGE_NAME, fileName);
                                editor.putString(IMAGE_BASE64STRING, base64String);
                                editor.putString(DRIVER_FULL_NUMBER, contactTwilio);
                                editor.putString(DRIVER_IMAGE_PATH, selectedImagePath);
                                editor.putString(MOBILE_COUNTRY_NAME_CODE,countrynamecode);
                                editor.commit();

                                // The dialog is shown before the request, and both twiliosmsTask
                                // callbacks dismiss it.
                                pd.show();
                                twiliosmsTask();
                            } else {
                                Log.e("hhhhhhh", "something went wrong");
                            }
                        }
                    }
                } else {
                    Toast.makeText(Registration_page.this, getResources().getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        editimgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The option order fixes the indexes the click handler tests: 0 opens the camera
                // and 1 opens the gallery.
                final String option[] = {getResources().getString(R.string.take_from_camera),
                        getResources().getString(R.string.select_from_gallery)
                };
                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(Registration_page.this, android.R.layout.select_dialog_item, option);
                AlertDialog.Builder builder = new AlertDialog.Builder(Registration_page.this);
                builder.setTitle(getResources().getString(R.string.select_option));
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Log.e("Selected Item", String.valueOf(which));
                        if (which == 0) {
                            takePicture();
                        }
                        if (which == 1) {
                            callGallery();
                        }
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        circleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        dobEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Acting only on ACTION_UP opens one picker per tap instead of one for each touch
                // event.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    final Calendar mcurrentDate = Calendar.getInstance();
                    year = mcurrentDate.get(Calendar.YEAR);
                    month = mcurrentDate.get(Calendar.MONTH);
                    day = mcurrentDate.get(Calendar.DAY_OF_MONTH);
                    DatePickerDialog mDatePicker = new DatePickerDialog(Registration_page.this, new DatePickerDialog.OnDateSetListener() {
                        public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                            // DatePicker months are zero-based, so one is added; picking 5 March
                            // 2001 gives selectedmonth 2, then 3.
                            selectedmonth = selectedmonth + 1;

                            // Parts are not zero-padded, so that date shows as "5-3-2001", while
                            // bookingdate becomes "2001-3-5" and sessiondate "5-3-2001".
                            dobEditText.setText(selectedday + "-" + selectedmonth + "-" + selectedyear);
                            bookingdate = selectedyear + "-" + selectedmonth + "-" + selectedday;
                            sessiondate = selectedday + "-" + selectedmonth + "-" + selectedyear;
                        }
                    }, year, month, day);

                    mDatePicker.setTitle(getResources().getString(R.string.select_date));
                    mDatePicker.show();

                }
                /*
                 * Return false so that the OnTouchEvent() is being called to
                 * process the tap to focus
                 */
                return false;
            }
        });
    }

    /**
     * Returns false for null or empty input; otherwise the whole text must match Android's
     * Patterns.PHONE.
     */
    public boolean isValidPhoneNumber(CharSequence phoneNumber)
    {
        if (!TextUtils.isEmpty(phoneNumber))
        {
            return Patterns.PHONE.matcher(phoneNumber).matches();
        }
        return false;
    }

    /**
     * Parses the country value as an integer calling code, maps it to a region, and asks
     * libphonenumber whether the typed number is valid there; on failure it also sets the field
     * error and focus, so the caller only needs the boolean.
     */
    public boolean validateUsing_libphonenumber(String countryCode , String phNumber)
    {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        // For a calling code it does not know, libphonenumber returns the unknown region "ZZ", and
        // parsing a national number against that region then fails.
        String isoCode = phoneUtil.getRegionCodeForCountryCode(Integer.parseInt(countryCode));
        Phonenumber.PhoneNumber phoneNumber = null;
        try {
            // A NumberParseException is printed and leaves phoneNumber null, which makes the
            // validity test below false.
            phoneNumber = phoneUtil.parse(phNumber, isoCode);
        } catch (NumberParseException e) {
            System.err.println(e);
        }

        boolean isValid = phoneNumber != null && phoneUtil.isValidNumber(phoneNumber);
        if (isValid) {
            phoneUtil.format(
                    phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
            return true;
        } else {
           editText_contact.setError(getResources().getString(R.string.InvalidMobile));
            editText_contact.requestFocus();
         }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera output Uri across activity recreation; onCreate reads it back under the
        // same key.
        outState.putParcelable("picUri", picUri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case CAMERA_REQUEST: {
                if (resultCode == RESULT_OK) {
                    try {

                        // Without storage read permission it asks for it and does not process this
                        // photo; the previous image state stays in place.
                        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            //Request for storage permission.
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_PERMISSION);

                        } else {

                            // Lollipop and older resolve the path with FilePath.getPath, and newer
                            // versions query the content resolver through getRealPathFromURIPath.
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)
                            {
                                selectedImagePath = FilePath.getPath(Registration_page.this, picUri);
                                Bitmap bitmap1;
                                // Inside the Lollipop-or-older branch this inner test is always
                                // true, so photos here are scaled toward 200 by 200.
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                                    bitmap1 = getPic(selectedImagePath, 200, 200);
                                } else {
                                    bitmap1 = getPic(selectedImagePath, 500, 500);
                                }

                                // The scaled bitmap is inserted into the MediaStore and read back
                                // from the returned Uri, so the preview and the Base64 string come
                                // from that JPEG copy; each photo also adds an entry to the
                                // device's image library.
                                Uri muri = getImageUri(this, bitmap1);
                                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), muri);
                                base64String = getStringImage(bitmap);
                                circleImageView.setImageBitmap(bitmap);

                                System.out.println("CameraImage1 ="+selectedImagePath);
                                // Only the file's name is kept; the size read from it is not used
                                // further.
                                File fileimg = new File(selectedImagePath);
                                long size = fileimg.length();
                                fileName = fileimg.getName();
                                System.out.println("CameraImagefilename1 =" + fileName);

                            } else {
                                // On newer versions the path comes from querying the content
                                // resolver with picUri; if the query yields no cursor, the Uri's
                                // own path is used.
                                selectedImagePath = getRealPathFromURIPath(picUri, Registration_page.this);
                                Bitmap bitmap1;
                                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                                    bitmap1 = getPic(selectedImagePath, 200, 200);
                                } else {
                                    // Inside this branch the inner test is false, so newer
                                    // versions scale toward 500 by 500.
                                    bitmap1 = getPic(selectedImagePath, 500, 500);
                                }

                                Uri muri = getImageUri(this, bitmap1);
                                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), muri);

                                Uri imageuri=Uri.parse(imageFilePath);
                                circleImageView.setImageBitmap(bitmap);
                                System.out.println("CameraImage2 ="+selectedImagePath);
                                base64String = getStringImage(bitmap);


                                File fileimg = new File(selectedImagePath);
                                long size = fileimg.length();
                                fileName = fileimg.getName();
                                System.out.println("CameraImagefilename2 =" + fileName);
                            }
                        }

                    } catch (IOException e) {
                        // An IOException from reading the stored copy is printed; fields assigned
                        // before the failure keep their new values.
                        e.printStackTrace();

                    }
                }
                break;
            }
            case PICK_FROM_GALLERY:
                if (resultCode == RESULT_OK) {
                    // A gallery pick returns the chosen image's Uri in the result intent, unlike
                    // the camera path, which relies on picUri.
                    Uri myuri = data.getData();
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                        selectedImagePath = FilePath.getPath(this, myuri);

                        Bitmap bitmap1;
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                            bitmap1 = getPic(selectedImagePath, 200, 200);
                        } else {
                            bitmap1 = getPic(selectedImagePath, 500, 500);
                        }
                        // getPic returns null when the file cannot be decoded; break then leaves
                        // the previous photo state unchanged.
                        if (bitmap1 == null) break;
                        Uri muri = getImageUri(this, bitmap1);
                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(),muri);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        System.out.println("GalleryImage1 ="+selectedImagePath);
                        // The preview is loaded from the MediaStore copy's Uri rather than from
                        // the decoded bitmap.
                        circleImageView.setImageURI(muri);
                        base64String = getStringImage(bitmap);
                        File fileimg = new File(selectedImagePath);
                        long size = fileimg.length();
                        fileName = fileimg.getName();
                        System.out.println("GalleryImagefileName1=" + fileName);
                    } else {
                        selectedImagePath = getRealPathFromURIPath(myuri, Registration_page.this);

                        Bitmap bitmap1;

                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                            bitmap1 = getPic(selectedImagePath, 200, 200);
                        } else {
                            bitmap1 = getPic(selectedImagePath, 500, 500);
                        }
                        // Same null guard as the older branch: an undecodable file ends handling
                        // before anything is replaced.
                        if (bitmap1 == null) break;
                        Uri muri = getImageUri(this, bitmap1);

                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), muri);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        System.out.println("GalleryImagePath2 ="+selectedImagePath);
                        circleImageView.setImageURI(muri);

                        base64String = getStringImage(bitmap);


                        File fileimg = new File(selectedImagePath);
                        long size = fileimg.length();
                        fileName = fileimg.getName();
                        System.out.println("GalleryImagePathfileName2 =" + base64String);
                    }
                }
                break;
        }
    }


    /**
     * Opens the camera without an output location; its result arrives under CAMERA_REQUEST, whose
     * handler reads picUri.
     */
    public void callCamera() {

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, CAMERA_REQUEST);
    }

    public void takePicture() {

        // Installing a VmPolicy built with no detect options clears VM-level StrictMode checks, so
        // passing the file-scheme picUri to the camera app does not trigger the file-Uri exposure
        // check on newer Android versions.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can handle the capture intent, nothing is launched and nothing changes.
        if (pictureIntent.resolveActivity(getPackageManager()) != null) {

            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP)
            {
                try
                {
                    // createImageFile4 returns null when its folder cannot be created; picUri then
                    // keeps whatever value it had, and the camera is still launched with it.
                    photoFile = createImageFile4();
                    if (photoFile != null)
                    {
                        Log.i("takepiscture1", photoFile.getAbsolutePath());
                        picUri = Uri.fromFile(photoFile);
                    }
                } catch (Exception ex) {
                    Toast.makeText(this,
                            "2131361937" + ex.toString(),
                            Toast.LENGTH_LONG).show();
                }
            }

            else {
                try
                {
                       photoFile = createImageFile();
                    if (photoFile != null)
                    {
                        Log.i("takepicture2", photoFile.getAbsolutePath());
                        // After both assignments picUri holds the file-scheme Uri of photoFile,
                        // and that is the value put into EXTRA_OUTPUT and saved in the instance
                        // state.
                        picUri = FileProvider.getUriForFile(this,
                                getPackageName() + ".fileprovider",
                                photoFile);
                        picUri = Uri.fromFile(photoFile);
                    }

                    }
                  catch (IOException e)
                {
                    // If naming the file fails, the method returns without launching the camera.
                    e.printStackTrace();
                    return;
                }
            }
            // With EXTRA_OUTPUT set, the camera writes the full image to that location, which is
            // why onActivityResult reads the photo from picUri.
            pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
            startActivityForResult(pictureIntent, CAMERA_REQUEST);
        }
    }

    /**
     * Asks any image picker for one image through a chooser; the result comes back under
     * PICK_FROM_GALLERY with its Uri in the intent data.
     */
    public void callGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_picture)), PICK_FROM_GALLERY);
    }

    /**
     * Names, but does not create, Pictures/TalsaTo/IMG_<yyyyMMdd_HHmmss>.jpg, creating the folder
     * first if needed; it returns null with a toast when the folder cannot be made. The timestamp
     * has second resolution, so two shots in the same second get the same name.
     */
    private File createImageFile4() {
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);
        File mediaFile = null;
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Toast.makeText(this, getResources().getString(R.string.unable_create_directory), Toast.LENGTH_LONG).show();
            } else {
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                mediaFile = new File(mediaStorageDir.getPath() + File.separator
                        + "IMG_" + timeStamp + ".jpg");
            }
        } else {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        }
        return mediaFile;

    }

    /**
     * Names IMG_<yyyyMMdd_HHmmss>.jpg directly in the public Pictures directory and creates it as
     * an empty file; storageDir and image point to the same path, so createNewFile makes the file
     * returned. Failures are printed only, and imageFilePath records the path either way.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
                Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + ".jpg";
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsoluteFile(), imageFileName);

        File imagessDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = new File(imagessDir, imageFileName);
        try
        {
            imagessDir.mkdir();
            storageDir.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }

        imageFilePath = image.getAbsolutePath();
        return image;

    }

    /**
     * Compresses at JPEG quality 100 and Base64-encodes the bytes; Base64.DEFAULT inserts line
     * breaks into long output, so the string sent to the server has them.
     */
    public String getStringImage(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageBytes = baos.toByteArray();
        String encodedImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * Returns the Uri's own path when the resolver gives no cursor, the DATA column of the first
     * row when that column exists, and null when it does not.
     */
    private String getRealPathFromURIPath(Uri contentURI, Activity activity) {
        Cursor cursor = activity.getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null) {
            return contentURI.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = idx < 0 ? null : cursor.getString(idx);
            cursor.close();
            return path;
        }
    }

    /**
     * Queries only the DATA column and returns its value from the first row, or null when there is
     * no row; getColumnIndexOrThrow throws if the provider lacks that column.
     */
    public String getPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }

    //This is the method for converting Bitmap to string format
    public String BitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        result = Base64.encodeToString(b, Base64.DEFAULT);

        Log.e("Image string -", result);
        // filename is appended to rather than replaced, and each name ends in ".jpg " with a
        // trailing space; starting from "", the first call gives "<timestamp>.jpg ".
        filename = filename + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg ";
        Log.e("Image name -", filename);

        return result;

    }

    /**
     * Decodes in two passes: the first reads only the image bounds, and the second decodes with a
     * sample size derived from the target so that large photos are not loaded at full size.
     */
    public Bitmap getPic(String path, int targetwidth, int targerheight) {
        BitmapFactory.Options bmOption = new BitmapFactory.Options();
        bmOption.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bmOption);
        int picwidth = bmOption.outWidth;
        int picheight = bmOption.outHeight;
        int scaleFactor = 1;
        // Both targets at zero means decode at full size; the callers here always pass 200 or 500.
        if (targerheight == 0 && targetwidth == 0) {
            scaleFactor = 1;
        } else {
            // Integer division picks the smaller ratio; a 4000x3000 photo with a 500x500 target
            // gives min(8, 6) = 6. A photo smaller than the target gives 0, which the decoder
            // treats like 1.
            scaleFactor = Math.min(picwidth / targetwidth, picheight / targerheight);
        }
        bmOption.inJustDecodeBounds = false;
        bmOption.inSampleSize = scaleFactor;
        bmOption.inPurgeable = true;

        // decodeFile returns null when the path cannot be decoded, and callers test for that.
        Bitmap bitmap1 = BitmapFactory.decodeFile(path, bmOption);
        return bitmap1;
    }


    /**
     * Writes the bitmap into the MediaStore under the title "Title" and returns the content Uri
     * string parsed as a Uri, which the callers then read the bitmap back from.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Posts the full number and the generated OTP to the code-sending URL; on a "successfully"
     * result it opens VerifyOTPActivity with the form values and the OTP, and finishes this
     * screen.
     */
    public void twiliosmsTask() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerAddress.twiliosmsURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("Res ", "twiliosms - " + response);
                        try {
                            // The dialog is dismissed before parsing, so it closes even when the
                            // response is not valid JSON.
                            pd.dismiss();
                            JSONObject jobj = new JSONObject(response);
                            // A missing "result" key throws JSONException, which is caught below
                            // and only logged, leaving the user on this screen.
                            if (jobj.getString("result").equals("successfully")) {
                                Intent intent = new Intent(getApplicationContext(), VerifyOTPActivity.class);
                                intent.putExtra("name", name);
                                intent.putExtra("contact_twilio", contactTwilio);
                                intent.putExtra("email", email);
                                intent.putExtra("password", password);
                                intent.putExtra("address", address);
                                // The extras carry the same OTP and full number that were just
                                // sent, plus the photo name and Base64 string.
                                intent.putExtra("otp", OTP);
                                intent.putExtra("image", fileName);
                                intent.putExtra("image_string", base64String);
                                startActivity(intent);
                                finish();
                            } else {
                                Toast.makeText(Registration_page.this, "2131362139", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("JSONException - ", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error, the dialog is closed and the error is only logged;
                // the form stays filled for another try.
                pd.dismiss();
                Log.e("VolleyError - ", String.valueOf(error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("to_contact", contactTwilio);
                params.put("generate_otp", OTP);
                return params;
            }
        };

        // A new request queue is created on each call.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Shows a success dialog whose OK button opens the login screen and finishes this activity;
     * since it is cancelable, dismissing it some other way leaves the user here.
     */
    private void showInfoDialog() {
        new AwesomeSuccessDialog(this)
                .setTitle("Registration Complete")
                .setMessage("Once the details are verified by our Faxi Support Team, we will contact you & get you on boarded.")
                .setColoredCircle(R.color.color_success)
                .setDialogIconAndColor(R.drawable.ic_success, R.color.white)
                .setCancelable(true)
                .setPositiveButtonText(getString(R.string.dialog_ok_button))
                .setPositiveButtonbackgroundColor(R.color.color_success)
                .setPositiveButtonTextColor(R.color.white)
                .setPositiveButtonClick(new Closure() {
                    @Override
                    public void exec() {
                        Intent intent = new Intent(Registration_page.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                })
                .show();
    }

    /**
     * Posts the details straight to the register URL; on a "successfully" result it stores the
     * returned id in the "Report" preferences as user_id, then opens login; any other result shows
     * a toast.
     */
    private void registrationTask() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerAddress.DriverRegisterURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jobj = new JSONObject(response);

                            if (jobj.getString("result").equals("successfully")) {
                                id = jobj.getString("id");
                                Toast.makeText(getApplicationContext(), "Registration successfull", Toast.LENGTH_SHORT).show();

                                // The id goes into a different preferences file from the form
                                // values, under the key user_id.
                                SharedPreferences preferences = getSharedPreferences("Report", MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("user_id", id);
                                editor.commit();
                                Intent intent = new Intent(Registration_page.this, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), "you are already registered", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // These lines overwrite the shared fields from the text boxes at send time, so
                // contactTwilio becomes the bare typed number with no country code.
                name = editText_name.getText().toString();
                address = editText_address.getText().toString();
                email = editText_email.getText().toString();
                password = editText_password.getText().toString();
                contactTwilio = editText_contact.getText().toString();
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("name", name);
                params.put("address", address);
                params.put("email", email);
                params.put("contact", contactTwilio);
                params.put("password", password);
                // The image name and data come from filename and result, which only BitMapToString
                // sets, not from fileName and base64String.
                params.put("image", filename);
                params.put("image_string", result);
                return params;
            }
        };
        try {
            RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
            requestQueue.add(stringRequest);
        } catch (Exception e) {
        }
    }

    /**
     * Sends the same registration as a URL-encoded form over Apache HttpClient on a background
     * thread, using fileName and base64String for the photo, and shows the success dialog when the
     * server accepts it.
     */
    class RegistrationTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work, so the progress dialog is visible
            // for the whole request.
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                String url = ServerAddress.DriverRegisterURL;
                HttpPost postrequest = new HttpPost(url);
                ArrayList<NameValuePair> postlist = new ArrayList<>();
                postlist.add(new BasicNameValuePair("name", name));
                postlist.add(new BasicNameValuePair("address", address));
                postlist.add(new BasicNameValuePair("email", email));
                postlist.add(new BasicNameValuePair("contact", contactTwilio));
                postlist.add(new BasicNameValuePair("password", password));
                postlist.add(new BasicNameValuePair("image", fileName));
                postlist.add(new BasicNameValuePair("image_string", base64String));
                postrequest.setEntity(new UrlEncodedFormEntity(postlist));

                HttpClient client = new DefaultHttpClient();
                HttpResponse resp = client.execute(postrequest);
                InputStream is = resp.getEntity().getContent();
                String data = "";
                int ch;
                while ((ch = is.read()) != -1) data += (char) ch;
                is.close();

                return data;
            } catch (Exception e) {
                // Any failure is returned as the exception's text; onPostExecute then fails to
                // parse it as JSON and shows that text in a toast.
                return e.toString();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                // Dismissal is wrapped so that a failure closing the dialog does not stop the
                // response handling.
                pd.dismiss();
            } catch (Exception e) {
            }
            Log.e("Res. ", "driver_signup - " + result);
            try {
                JSONObject jobj = new JSONObject(result);

                // Only the exact "successfully" value opens the success dialog; any other result
                // shows the already-registered message.
                if (jobj.getString("result").equals("successfully")) {
                    id = jobj.getString("id");

                    showInfoDialog();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.already_register), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(Registration_page.this, e.toString(), Toast.LENGTH_SHORT).show();
                Log.e("json", e.toString());
            }
        }
    }
}
