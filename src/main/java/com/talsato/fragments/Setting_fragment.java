/*
 * An activity where a driver edits a stored profile. onCreate fills the form from the "Report"
 * preferences and lets a new photo come from the camera or the gallery, which BitMapToString turns
 * into a Base64 JPEG string and a timestamped file name. Pressing update runs RegistrationTask,
 * which posts the form and the image fields. On success it calls FetchDriverDetailMethod, whose
 * Volley request reloads the profile, writes it back to the same preference keys and opens
 * Drawer_Activity. The progress dialog pd is created by the task and dismissed by whichever step
 * ends the flow, so the fetch must only follow the task.
 */
package com.talsato.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.talsato.R;
import com.talsato.Util.NetworkUtil;
import com.talsato.WebServer.ServerAddress;
import com.talsato.activities.Drawer_Activity;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Setting_fragment extends AppCompatActivity {

    /**
     * Request codes for startActivityForResult; onActivityResult tells the camera and gallery
     * results apart by them, so they only need to differ.
     */
    private static final int CAMERA_REQUEST = 1;
    private static final int PICK_FROM_GALLERY = 2;
    public static final String LanguageShared = "languageshred";
    FragmentManager fragmentManager;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
    TextView textView;
    /**
     * Created in RegistrationTask.onPreExecute and dismissed in onPostExecute or in the Volley
     * listeners, so those listeners assume the task has already created it.
     */
    ProgressDialog pd;
    EditText editText_email, etxt_name, etxt_contact, etxt_address, etxt_password;
    LinearLayout linearLayout;
    String current_email, picresult;
    /**
     * Holds the newly chosen photo; if it is still null when update is pressed, the click handler
     * fills it by downloading the stored image URL.
     */
    Bitmap bitmap;
    CircleImageView circleImageView;
    Button btn_update;

    /**
     * filename and image_string start as a single space, so an update sent with no encoded image
     * posts " " for both fields; the other strings are overwritten by doInBackground or by the
     * fetch response.
     */
    String name = "", image = "", address = "", email = "", contact = "", password = "", id = "",
            city = "", pin_code = "", Dob = "", vehicle_no = "", vehicle_type = "",
            vehicle_id = "", filename = " ", image_string = " ";

    String str_gender = "", str_dob = " ", str_vehicle_type = "";
    /**
     * Loaded from preferences in onCreate to prefill the form; driver_id and driver_email are also
     * what both requests send.
     */
    String driver_email = "", driver_image = "", driver_id = "", driver_name = "", driver_contact = "",
            driver_address = "", driver_password = "";

    String car_name, car_number;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_setting_fragment);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black_color));
        }

        etxt_name = (EditText) findViewById(R.id.update_edt_name);
        etxt_address = (EditText) findViewById(R.id.update_addresss);
        etxt_contact = (EditText) findViewById(R.id.update_contact);
        etxt_password = (EditText) findViewById(R.id.update_password);
        circleImageView = (CircleImageView) findViewById(R.id.update_profile_image);
        linearLayout = (LinearLayout) findViewById(R.id.update_lin_lay);
        editText_email = (EditText) findViewById(R.id.update_email);
        btn_update = (Button) findViewById(R.id.btn_update_profile);


        // The keys read here are the same ones FetchDriverDetailMethod writes, so a successful
        // update changes what this screen shows the next time it opens.
        sharedPreferences = getSharedPreferences("Report", MODE_PRIVATE);
        editor = sharedPreferences.edit();

        // A missing key yields "", and the checks below leave the matching field empty in that
        // case.
        driver_id = sharedPreferences.getString("driver_id", "");

        driver_email = sharedPreferences.getString("driver_email", "");
        driver_name = sharedPreferences.getString("driver_name", "");
        driver_contact = sharedPreferences.getString("driver_contact", "");
        driver_image = sharedPreferences.getString("driver_image", "");
        driver_address = sharedPreferences.getString("driver_address", "");
        driver_password = sharedPreferences.getString("driver_password", "");
        vehicle_id = sharedPreferences.getString("driver_vehicle_id", "");


        Log.e("Log", "Name- " + driver_name);
        Log.e("Log", "Email- " + driver_email);
        Log.e("Log", "Mobile- " + driver_contact);
        Log.e("Log", "Image- " + driver_image);

        // Picasso loads in the background and shows the placeholder until then; an exception
        // thrown while setting up the load is only logged, so the screen still opens.
        try {
            Picasso.with(this).load(driver_image).placeholder(R.drawable.icon_user_profile).into(circleImageView);
        } catch (Exception e) {
            Log.e("Exception- ", "Image");
        }

        if (!driver_name.equals("")) {
            etxt_name.setText(driver_name);
        }

        if (!driver_contact.equals("")) {
            etxt_contact.setText(driver_contact);
        }

        if (!driver_contact.equals("")) {
            etxt_contact.setText(driver_contact);
        }

        if (!driver_password.equals("")) {
            etxt_password.setText(driver_password);
        }

        if (!driver_email.equals("")) {
            editText_email.setText(driver_email);
        }

        if (!driver_address.equals("")) {
            etxt_address.setText(driver_address);
        }

        // The contact field is shown but locked and greyed, so the value later sent is the one
        // prefilled from preferences; if that was empty, the contact check in the click handler
        // stops every update.
        etxt_contact.setEnabled(false);
        etxt_contact.setFocusable(false);
        etxt_contact.setClickable(false);
        etxt_contact.setTextColor(Color.parseColor("#a3a3a3"));


        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a connection only a toast appears; otherwise fields are checked in order
                // and the first empty one gets an error and focus, with no request sent.
                if (NetworkUtil.haveNetworkConnection(Setting_fragment.this)) {
                    if (etxt_name.getText().toString().length() == 0) {
                        etxt_name.setError(getResources().getString(R.string.enter_name));
                        etxt_name.requestFocus();
                    } else if (etxt_address.getText().toString().length() == 0) {
                        etxt_address.setError(getResources().getString(R.string.enter_address));
                        etxt_address.requestFocus();
                    } else if (etxt_contact.getText().toString().length() == 0) {
                        etxt_contact.setError(getResources().getString(R.string.enter_mobile));
                        etxt_contact.requestFocus();
                    } else if (etxt_password.getText().toString().length() == 0) {
                        etxt_password.setError(getResources().getString(R.string.enter_password));
                        etxt_password.requestFocus();
                    } else {
                        Log.e("bitmap- ", String.valueOf(bitmap));
                        // A null bitmap means no photo was picked this session, so the current
                        // profile image is fetched and encoded instead so the request still
                        // carries one.
                        if (bitmap == null) {

                            Log.e("bitmap- ", "if");

                            // The current profile image is downloaded on the UI thread so it can be re-sent
                            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                            // Relaxing the policy for this thread lets the blocking URL read below
                            // run here instead of failing with NetworkOnMainThreadException.
                            StrictMode.setThreadPolicy(policy);
                            try {
                                // An empty or malformed stored URL throws MalformedURLException,
                                // an IOException, so it is only logged and bitmap stays null.
                                URL url = new URL(driver_image);
                                bitmap = BitmapFactory.decodeStream((InputStream) url.getContent());
                                // Called for its side effects: it sets image_string and filename,
                                // which doInBackground posts.
                                if (bitmap != null) BitMapToString(bitmap);
                            } catch (IOException e) {
                                Log.e("IOExcep- ", e.getMessage());
                            }

                        }

                        // Runs even when the download failed; the image fields then keep whatever
                        // values they already held.
                        new RegistrationTask().execute();

                    }
                } else {
                    Toast.makeText(Setting_fragment.this, getResources().getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        circleImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position of each option decides the index seen below: 0 opens the camera, 1
                // the gallery.
                final String[] option = new String[]{getResources().getString(R.string.take_from_camera), getResources().getString(R.string.select_from_gallery)};
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(Setting_fragment.this, android.R.layout.select_dialog_item, option);
                AlertDialog.Builder builder = new AlertDialog.Builder(Setting_fragment.this);
                builder.setTitle(getResources().getString(R.string.select_option));
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the number of array cell tapped.
                        Log.e("Selected Item", String.valueOf(which));

                        if (which == 0) {
                            callCamera();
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


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case CAMERA_REQUEST:
                if (resultCode == RESULT_OK) {
                    // With no output URI supplied, the camera app returns a small thumbnail in the
                    // "data" extra, so that thumbnail is what gets encoded and uploaded.
                    Bundle extras = data.getExtras();
                    data.getData();
                    bitmap = (Bitmap) extras.get("data");
                    Log.e("UUUUUU", String.valueOf(bitmap));
                    BitMapToString(bitmap);
                    circleImageView.setImageBitmap(bitmap);

                }

                break;
            case PICK_FROM_GALLERY:

                if (resultCode == RESULT_OK) {
                    // The gallery returns a content URI, and getBitmap reads the full image
                    // through the content resolver.
                    Uri selectedImage = data.getData();

                    try {
                        // If getBitmap throws, bitmap keeps its earlier value and the catch only
                        // logs, so the earlier image is still the one sent.
                        bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage);
                        if (bitmap != null) BitMapToString(bitmap);
                        circleImageView.setImageBitmap(bitmap);

                    } catch (IOException e) {
                        Log.e("Exception - ", e.toString());
                    }

                }

                break;

            default:
                break;
        }
    }

    public void callCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(cameraIntent, CAMERA_REQUEST);
    }

    public void callGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_picture)), PICK_FROM_GALLERY);
    }


    /**
     * Looks up the MediaStore DATA column for a content URI and returns the value from the first
     * row, or null when the query matches no rows.
     */
    public String getPathFromURI(Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = this.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }


    /**
     * Encodes at JPEG quality 100 and stores the Base64 text in image_string; Base64.DEFAULT wraps
     * the output into lines, and those line breaks are sent too.
     */
    public String BitMapToString(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] b = baos.toByteArray();
        image_string = Base64.encodeToString(b, Base64.DEFAULT);
        Log.e("Image string -", image_string);

        // The pattern gives eight date digits, an underscore and six time digits, so two encodings
        // within the same second get the same file name.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // Create a file name
        this.filename = sdf.format(new Date()) + ".jpg";
        Log.e("Image name -", filename);


        return image_string;

    }

    /**
     * Reloads the profile after a successful update: posts driver_id, copies the response into the
     * preferences, then opens Drawer_Activity and closes this screen. A missing key in the JSON
     * throws JSONException, which only dismisses the dialog without a toast.
     */
    public void FetchDriverDetailMethod() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerAddress.FetchDriverDetailURL,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("Response", " Fetch User Detail- " + response);
                    try {
                        JSONObject jobj = new JSONObject(response);
                        // The success text here is "successfully", not the "successfully update"
                        // the update request returns.
                        if (jobj.getString("result").equals("successfully")) {

                            id = jobj.getString("id");
                            name = jobj.getString("name");
                            email = jobj.getString("email");
                            contact = jobj.getString("contact");
                            image = jobj.getString("Image");
                            address = jobj.getString("Address");
                            city = jobj.getString("city");
                            Dob = jobj.getString("Dob");
                            vehicle_no = jobj.getString("vehicle_no");
                            vehicle_type = jobj.getString("vehicle_type");
                            Log.e("Updated", "Name- " + name);
                            Log.e("Updated", "Email- " + email);
                            Log.e("Updated", "Mobile- " + contact);
                            Log.e("Updated", "Image- " + image);

                            editor.putString("driver_id", id);
                            editor.putString("driver_name", name);
                            editor.putString("driver_email", email);
                            // password is not in the response; it is the value doInBackground read
                            // from the form.
                            editor.putString("driver_password", password);
                            editor.putString("driver_contact", contact);
                            editor.putString("driver_image", image);
                            editor.putString("driver_address", address);
                            editor.putString("driver_city", city);
                            editor.putString("driver_dob", Dob);
                            // vehicle_id is written back unchanged from the value loaded in
                            // onCreate, because the response holds no such key.
                            editor.putString("driver_vehicle_id", vehicle_id);
                            editor.putString("driver_vehicle_no", vehicle_no);
                            editor.putString("driver_vehicle_type", vehicle_type);
                            // commit writes synchronously, so the values are stored before
                            // Drawer_Activity starts and reads them.
                            editor.commit();

                            pd.dismiss();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.profile_update_success), Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(Setting_fragment.this, Drawer_Activity.class);
                            startActivity(intent);
                            // Finishing removes this screen from the back stack, so Back from the
                            // drawer does not return to the edit form.
                            finish();

                        } else {
                            pd.dismiss();
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        pd.dismiss();
                        e.printStackTrace();
                        Log.e("JSONException - ", e.toString());
                    }
                }

            }, new Response.ErrorListener() {//Create an error listener to handle errors appropriately.
        @Override
        public void onErrorResponse(VolleyError error) {
            // A network or server error only closes the dialog; the user sees no message.
            Log.e("VolleyError - ", String.valueOf(error));
            pd.dismiss();
        }
    }) {
        @Override
        protected Map<String, String> getParams() throws AuthFailureError {
            // Volley sends these entries as POST parameters; driver_id selects whose details the
            // server returns.
            Map<String, String> params = new HashMap<String, String>();
            params.put("Content-Type", "application/json; charset=utf-8");
            params.put("driver_id", driver_id);
            Log.e("params ", " driver detail - " + params);
            return params;
        }
    };

        // A new queue is created on each call; the request starts as soon as it is added.
        RequestQueue requestQueue = Volley.newRequestQueue(Setting_fragment.this);
        requestQueue.add(stringRequest);
    }


    /**
     * Sends the profile update. onPreExecute shows a non-cancelable dialog, doInBackground posts
     * the form and returns the raw reply text, and onPostExecute decides whether to reload the
     * profile or show an error.
     */
    class RegistrationTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(Setting_fragment.this);
            pd.setMessage(getResources().getString(R.string.login_progress));
            pd.setCancelable(false);
            pd.show();
        }

        protected String doInBackground(String... param) {
            String data = "";

            // These values are also what FetchDriverDetailMethod later relies on; password in
            // particular is stored to preferences from here.
            name = etxt_name.getText().toString();
            address = etxt_address.getText().toString();
            password = etxt_password.getText().toString();
            contact = etxt_contact.getText().toString();


            try {

                String url = ServerAddress.UpdateDriverProfileURL;
                HttpPost postrequest = new HttpPost(url);
                //Post Data
                ArrayList<NameValuePair> postlist = new ArrayList<>();
                postlist.add(new BasicNameValuePair("driver_id", driver_id));
                postlist.add(new BasicNameValuePair("name", name));
                postlist.add(new BasicNameValuePair("address", address));
                // The stored email is sent rather than the email field's text, so edits to that
                // field are not uploaded.
                postlist.add(new BasicNameValuePair("email", driver_email));
                postlist.add(new BasicNameValuePair("contact", contact));
                postlist.add(new BasicNameValuePair("password", password));
                // Both image entries come from the last BitMapToString call, or stay " " if none
                // ran.
                postlist.add(new BasicNameValuePair("image", filename));
                postlist.add(new BasicNameValuePair("image_string", image_string));
                postrequest.setEntity(new UrlEncodedFormEntity(postlist));
                //For the Http connection
                HttpClient client = new DefaultHttpClient();
                HttpResponse resp = client.execute(postrequest);

                InputStream is = resp.getEntity().getContent();
                int ch;
                // Each byte read becomes one char of data until the stream ends with -1.
                while ((ch = is.read()) != -1) {
                    data = data + (char) ch;
                }

                is.close();

            } catch (Exception e) {
                // The exception text is returned as the result; it is not JSON, so onPostExecute
                // falls into its JSONException branch and shows the retry toast.
                data = e.toString();
            }
            return data;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            String result1 = "";
            try {
                JSONObject jobject = new JSONObject(result);
                result1 = jobject.getString("result");
                // Only this exact text continues; pd stays visible until FetchDriverDetailMethod's
                // listeners dismiss it.
                if (result1.equals("successfully update")) {

                    FetchDriverDetailMethod();

                } else {
                    pd.dismiss();
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();

                }

            } catch (JSONException e) {
                Log.e("json", e.toString());
                pd.dismiss();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
