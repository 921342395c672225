/*
 * Collects images of four driver documents (licence, carriage permit, insurance, registration) and
 * uploads them in one POST. Tapping a document area opens a camera/gallery choice, which starts an
 * activity with that slot's request code. onActivityResult turns the returned bitmap into a Base64
 * JPEG and a timestamp name through the matching BitMapToString method. These fill the picresult
 * and filename fields, which are the only state shared with the upload. The continue button shows
 * a progress dialog and runs UploadDocumentTask, whose onPostExecute opens Drawer_Activity on
 * success or shows a toast.
 */
package com.talsato.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talsato.R;
import com.talsato.activities.Drawer_Activity;
import com.quavoza.DialogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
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

public class Document_fragment extends AppCompatActivity {
    FragmentManager fragmentManager;
    LinearLayout linearLayout_license,linearLayout_carriage,linearLayout_insurance,linearLayout_registration;
    SharedPreferences sharedPreferences;
    /**
     * Slot n uses CAMERA_RESULTn = 2(n-1) for the camera and SELECT_IMAGEn = 2(n-1)+1 for the
     * gallery, so the carriage slot uses 2 and 3. onActivityResult switches on these values, so
     * all eight must stay distinct.
     */
    static final int CAMERA_RESULT1 =0, SELECT_IMAGE1=1,CAMERA_RESULT2 =2, SELECT_IMAGE2=3,CAMERA_RESULT3 =4, SELECT_IMAGE3=5,CAMERA_RESULT4 =6, SELECT_IMAGE4=7;
    /**
     * picresult1..4 hold the Base64 JPEG for each slot and stay null until an image comes back for
     * that slot. driver_id and driver_email default to "" when the preference is absent.
     */
    String picresult1,picresult2,picresult3,picresult4,driver_id="",driver_email;
    Button button_continue;

    /**
     * Each name is set by BitMapToStringN and, for camera results, overwritten in onActivityResult
     * with a different timestamp pattern. The upload sends whichever value was written last.
     */
    String filename1,filename2,filename3,filename4;
    private static final String IMAGE_DIRECTORY_NAME = "Hello Camera";
    /**
     * A new dialog is created on each continue tap and dismissed when the upload response or error
     * string arrives.
     */
    ProgressDialog progressDialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_document_fragment);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this,R.color.black_color));
        }
        linearLayout_license= (LinearLayout) findViewById(R.id.license_front);
        linearLayout_carriage= (LinearLayout) findViewById(R.id.carriage_permit);
        linearLayout_insurance= (LinearLayout) findViewById(R.id.insurance_certificate);
        linearLayout_registration= (LinearLayout) findViewById(R.id.registration);
        // Driver identity is read once, at creation, from the private "Report" preferences file.
        // Values changed there later are not seen by this screen.
        SharedPreferences sharedPreferences=getSharedPreferences("Report", Context.MODE_PRIVATE);
        driver_email=sharedPreferences.getString("driver_email","");
        driver_id=sharedPreferences.getString("driver_id","");
        button_continue=(Button)findViewById(R.id.continue_button);

        linearLayout_license.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order of these options is what the click handler relies on: index 0 is
                // camera, 1 is gallery and 2 is cancel.
                String[] option = {getResources().getString(R.string.TakefromCamera),getResources().getString(R.string.SelectfromGallery),getResources().getString(R.string.Cancel)};
                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(Document_fragment.this, android.R.layout.select_dialog_item, option);
                AlertDialog.Builder builder = new AlertDialog.Builder(Document_fragment.this);
                builder.setTitle(getResources().getString(R.string.SelectOption));
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the position of the tapped row in the adapter, so it maps
                        // directly onto the option array above.
                        Log.e("Selected Item", String.valueOf(which));
                        if (which == 0) {
                            captureImage1();
                        }
                        if (which == 1) {
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE1);
                        }
                        if (which == 2) {
                            dialog.dismiss();
                        }
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        // Same three-option chooser as the licence area, but it routes to slot 2 through
        // captureImage2 and SELECT_IMAGE2.
        linearLayout_carriage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] option = {getResources().getString(R.string.TakefromCamera),getResources().getString(R.string.SelectfromGallery),getResources().getString(R.string.Cancel)};
                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(Document_fragment.this, android.R.layout.select_dialog_item, option);
                AlertDialog.Builder builder = new AlertDialog.Builder(Document_fragment.this);
                builder.setTitle(getResources().getString(R.string.SelectOption));
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.e("Selected Item", String.valueOf(which));
                        if (which == 0) {
                            captureImage2();
                        }
                        if (which == 1) {
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE2);
                        }
                        if (which == 2) {
                            dialog.dismiss();
                        }
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        // Same chooser for the insurance area, bound to slot 3 request codes.
        linearLayout_insurance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] option = {getResources().getString(R.string.TakefromCamera),getResources().getString(R.string.SelectfromGallery),getResources().getString(R.string.Cancel)};
                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(Document_fragment.this, android.R.layout.select_dialog_item, option);
                AlertDialog.Builder builder = new AlertDialog.Builder(Document_fragment.this);
                builder.setTitle(getResources().getString(R.string.SelectOption));
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.e("Selected Item", String.valueOf(which));
                        if (which == 0) {
                            captureImage3();
                        }
                        if (which == 1) {
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE3);
                        }
                        if (which == 2) {
                            dialog.dismiss();
                        }
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        // Same chooser for the registration area, bound to slot 4 request codes.
        linearLayout_registration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] option = {getResources().getString(R.string.TakefromCamera),getResources().getString(R.string.SelectfromGallery),getResources().getString(R.string.Cancel)};
                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(Document_fragment.this, android.R.layout.select_dialog_item, option);
                AlertDialog.Builder builder = new AlertDialog.Builder(Document_fragment.this);
                builder.setTitle(getResources().getString(R.string.SelectOption));
                builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.e("Selected Item", String.valueOf(which));
                        if (which == 0) {
                            captureImage4();
                        }
                        if (which == 1) {
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction(Intent.ACTION_GET_CONTENT);
                            startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_IMAGE4);
                        }
                        if (which == 2) {
                            dialog.dismiss();
                        }
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        button_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The dialog is cancelable, but dismissing it does not stop the task.
                // onPostExecute still runs and may still open Drawer_Activity.
                progressDialog = new ProgressDialog(Document_fragment.this);
                progressDialog.setMessage(" wait for a moment...");
                progressDialog.setCancelable(true);
                progressDialog.show();
                // The task reads the picresult and filename fields on its background thread when
                // it runs. Any slot not yet filled is sent with whatever that field holds at that
                // moment.
                new UploadDocumentTask().execute();
            }
        });
    }
    // method for capturing an image1
    private void captureImage1() {
        // No EXTRA_OUTPUT is given, so the camera app returns only a small bitmap in the "data"
        // extra. onActivityResult reads that extra.
        Intent i = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(i, CAMERA_RESULT1);
    }
    // method from converting bitmap  to string
    public String BitMapToString1(Bitmap bitmap1){

        // Quality 100 gives the largest JPEG, and the Base64 text is about 4/3 of its byte count.
        // A 300000-byte JPEG becomes roughly 400000 characters.
        ByteArrayOutputStream baos=new  ByteArrayOutputStream();
        bitmap1.compress(Bitmap.CompressFormat.JPEG,100, baos);

        byte [] arr=baos.toByteArray();
        Log.e("bitmap1", String.valueOf(bitmap1));

        // Base64.DEFAULT wraps the output with line breaks every 76 characters. These travel
        // inside the form value.
        picresult1= Base64.encodeToString(arr, Base64.DEFAULT);
        Log.e("picresult1",picresult1);
        // hh is the 12-hour hour, so 2 am and 2 pm both give 02. Two images converted within the
        // same second get the same name.
        String imageInSD = DateFormat.format("ddMMyyyyhhmmss", new Date()).toString() + ".jpg";
        filename1=imageInSD;

        Log.e("filename1",filename1);
        return picresult1;

    }
    private void captureImage2() {
        Intent i = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(i, CAMERA_RESULT2);
    }
    /**
     * Same conversion as BitMapToString1, writing picresult2 and filename2 for the carriage slot.
     */
    public String BitMapToString2(Bitmap bitmap2){
        ByteArrayOutputStream baos=new  ByteArrayOutputStream();
        bitmap2.compress(Bitmap.CompressFormat.JPEG,100, baos);
        picresult2 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        Log.e("picresult2",picresult2);


        String imageInSD = DateFormat.format("ddMMyyyyhhmmss", new Date()).toString() + ".jpg";
        filename2=imageInSD;

        Log.e("filename2",filename2);

        return picresult2;
    }
    /**
     * Inflates dialog_item_layout and passes it to DialogUtils with fixed labels. Both button
     * callbacks do nothing. The dialog is shown only if DialogUtils returned one and it is not
     * already visible.
     */
    protected void DialogCustomView() {
        String message = "Simple Dialog Message";
        String buttonNegativeLabel="Cancel";
        String buttonPositiveLabel="Ok";
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rootView = inflater.inflate(R.layout.dialog_item_layout, null);
        Dialog dialog = DialogUtils.createCustomDialog(Document_fragment.this, message, rootView,buttonNegativeLabel,buttonPositiveLabel, false, new DialogUtils.DialogListener() {
            @Override
            public void onPositiveButton() {

            }

            @Override
            public void onNegativeButton() {

            }
        });
        if(dialog!=null&&!dialog.isShowing()){
            dialog.show();
        }
    }



    //for third Image Capture

    private void captureImage3() {
        Intent i = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(i, CAMERA_RESULT3);
    }
    /**
     * Fills picresult3 and filename3 for the insurance slot in the same way as the other
     * converters.
     */
    public String BitMapToString3(Bitmap bitmap3){
        ByteArrayOutputStream baos=new  ByteArrayOutputStream();
        bitmap3.compress(Bitmap.CompressFormat.JPEG,100, baos);
        picresult3= Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        Log.e("picresult3",picresult3);
        String imageInSD = DateFormat.format("ddMMyyyyhhmmss", new Date()).toString() + ".jpg";
        filename3=imageInSD;

        Log.e("filename3",filename3);
        return picresult3;

    }
//for fourth Image Capture
    private void captureImage4() {
        Intent i = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(i, CAMERA_RESULT4);
    }
    /**
     * Fills picresult4 and filename4 for the registration slot in the same way as the other
     * converters.
     */
    public String BitMapToString4(Bitmap bitmap4){
        ByteArrayOutputStream baos=new  ByteArrayOutputStream();
        bitmap4.compress(Bitmap.CompressFormat.JPEG,100, baos);
        picresult4= Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        Log.e("picresult4",picresult4);
        String imageInSD = DateFormat.format("ddMMyyyyhhmmss", new Date()).toString() + ".jpg";
        filename4=imageInSD;

        Log.e("filename4",filename4);
        return picresult4;

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick is ignored, so the slot keeps any image chosen earlier.
        if (resultCode == Activity.RESULT_OK){

            Bitmap bitmap1 = null;
            switch (requestCode) {

                // Camera branch: the "data" extra holds the thumbnail bitmap. BitMapToString1
                // stores its Base64 text before the name is replaced below.
                case CAMERA_RESULT1:
                    // for first image capture
                    Bundle extras = data.getExtras();
                    Bitmap bmp1 = (Bitmap) extras.getParcelable("data");
                    BitMapToString1(bmp1);
                    // This pattern includes dashes, a space and colons, for example "dd-MM-yyyy
                    // hh:mm:ss.jpg" in shape. Camera and gallery images in the same slot therefore
                    // get differently formatted names.
                    String imageInSD= DateFormat.format("dd-MM-yyyy hh:mm:ss", new Date()).toString() + ".jpg";
                    filename1=imageInSD;
                    break;

                case SELECT_IMAGE1:
                    // Gallery branch: the chosen image arrives as a content Uri, not as an extra.
                    Uri path1 = data.getData();
                    try {
                        // Loads the full-size image behind the Uri, unlike the camera branch,
                        // which only has the thumbnail. On IOException bitmap1 stays null and the
                        // slot keeps its earlier image.
                        bitmap1 = MediaStore.Images.Media.getBitmap(getContentResolver(), path1);
                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                    // The conversion runs only when decoding succeeded, so a failed read leaves
                    // picresult1 and filename1 unchanged.
                    if (bitmap1 != null) BitMapToString1(bitmap1);
                    break;
                // Slot 2 camera result, handled like slot 1, including the second rename after
                // conversion.
                case CAMERA_RESULT2:
                    Bundle extras2 = data.getExtras();
                    Bitmap bmp2 = (Bitmap) extras2.getParcelable("data");
                    BitMapToString2(bmp2);
                    String imageInSD1= DateFormat.format("dd-MM-yyyy hh:mm:ss", new Date()).toString() + ".jpg";
                    filename2=imageInSD1;
                    break;
                // Slot 2 gallery result: full-size decode from the Uri. On IOException bitmap2
                // stays null and the slot keeps its previous image.
                case SELECT_IMAGE2:
                    Uri path2 = data.getData();
                    Bitmap bitmap2 = null;
                    try {
                        bitmap2 = MediaStore.Images.Media.getBitmap(getContentResolver(), path2);
                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                    if (bitmap2 != null) BitMapToString2(bitmap2);
                    break;
                // Slot 3 camera result, using the thumbnail extra and the dashed rename.
                case CAMERA_RESULT3:
                    Bundle extras3 = data.getExtras();
                    Bitmap bmp3 = (Bitmap) extras3.getParcelable("data");
                    BitMapToString3(bmp3);
                    String imageInSD2= DateFormat.format("dd-MM-yyyy hh:mm:ss", new Date()).toString() + ".jpg";
                    filename3=imageInSD2;
                    break;
                // Slot 3 gallery result, skipping conversion when the decode threw.
                case SELECT_IMAGE3:
                    Uri path3 = data.getData();
                    Bitmap bitmap3 = null;
                    try {
                        bitmap3 = MediaStore.Images.Media.getBitmap(getContentResolver(), path3);
                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                    if (bitmap3 != null) BitMapToString3(bitmap3);
                    break;
                // Slot 4 camera result, same steps as the other camera cases.
                case CAMERA_RESULT4:
                    Bundle extras4 = data.getExtras();
                    Bitmap bmp4 = (Bitmap) extras4.getParcelable("data");
                    BitMapToString4(bmp4);
                    String imageInSD4= DateFormat.format("dd-MM-yyyy hh:mm:ss", new Date()).toString() + ".jpg";
                    filename4=imageInSD4;
                    break;
                // Slot 4 gallery result, same steps as the other gallery cases.
                case SELECT_IMAGE4:
                    Uri path4 = data.getData();
                    Bitmap bitmap4 = null;
                    try {
                        bitmap4 = MediaStore.Images.Media.getBitmap(getContentResolver(), path4);
                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                    if (bitmap4 != null) BitMapToString4(bitmap4);
                    break;
            }

        }
    }


    /**
     * Volley variant of the upload: it posts to the same URL but identifies the driver by email
     * instead of id. Volley form-encodes the map from getParams, and this method handles the reply
     * the same way as UploadDocumentTask.
     */
    private void driverDocument()
    {
        StringRequest stringRequest=new StringRequest(Request.Method.POST, ServerAddress.DriverDocumentsURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The dialog is dismissed before parsing, so it closes even when the body is
                    // not JSON.
                    progressDialog.dismiss();
                    JSONObject jsonObject=new JSONObject(response);

                    String result_value =jsonObject.getString("result");


                    // The comparison is exact and case-sensitive. Any other value, including a
                    // differently spelled success word, shows the failure toast.
                    if(result_value.equals("Successfull"))
                    {
                        Intent intent=new Intent(Document_fragment.this,Drawer_Activity.class);
                        startActivity(intent);
                        // finish removes this screen, so Back from Drawer_Activity does not return
                        // to the document form.
                        finish();

                    }
                    else {
                        Toast.makeText(getApplicationContext(), "Document not send....", Toast.LENGTH_LONG).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type","application/json; charset=utf-8");
                params.put("driver_email", driver_email);
                Log.e("driver_email",driver_email);
                params.put("license", filename1);
                Log.e("filename1",filename1);
                params.put("license_string", picresult1);
                Log.e("picresult1",picresult1);
                params.put("carriage", filename2);
                Log.e("filename2",filename2);
                params.put("carriage_string", picresult2);
                Log.e("picresult2",picresult2);
                params.put("insurance", filename3);
                Log.e("filename3",filename3);
                params.put("insurance_string", picresult3);
                Log.e("picresult3",picresult3);
                params.put("registration", filename4);
                Log.e("filename4",filename4);
                params.put("registration_string", picresult4);
                Log.e("picresult4",picresult4);

                Log.e("documrentparams", String.valueOf(params));
                return params;
            }
        };

        // A fresh request queue is built on each call and receives this single request.
        RequestQueue requestQueue= Volley.newRequestQueue(getApplicationContext());
        requestQueue.add(stringRequest);

    }



    /**
     * Performs the upload on a background thread with Apache HttpClient. It returns the raw
     * response body, or an exception's text, to onPostExecute on the UI thread.
     */
    class UploadDocumentTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            InputStream is;
            // The body is built up here one byte at a time. It stays "" if the server sends an
            // empty entity.
            String data = "";
            try {
                String link = ServerAddress.DriverDocumentsURL;
                HttpPost postrequest = new HttpPost(link);


                // Field names pair each slot's name with its Base64 text: license is slot 1,
                // carriage slot 2, insurance slot 3 and registration slot 4. The list order
                // differs from the slot order, but each name/value pair stays matched.
                ArrayList<NameValuePair> postlist = new ArrayList<NameValuePair>();
                postlist.add(new BasicNameValuePair("driver_id", driver_id));
                postlist.add(new BasicNameValuePair("license", filename1));
                postlist.add(new BasicNameValuePair("license_string", picresult1));
                postlist.add(new BasicNameValuePair("registration", filename4));
                postlist.add(new BasicNameValuePair("registration_string", picresult4));
                postlist.add(new BasicNameValuePair("insurance", filename3));
                postlist.add(new BasicNameValuePair("insurance_string", picresult3));
                postlist.add(new BasicNameValuePair("carriage", filename2));
                postlist.add(new BasicNameValuePair("carriage_string", picresult2));


                // The entity is sent as application/x-www-form-urlencoded. The '+', '/', '=' and
                // line-break characters of the Base64 text are percent-encoded.
                postrequest.setEntity(new UrlEncodedFormEntity(postlist));
                Log.e("Doc ", "postlist" + postlist);
                HttpClient httpClient = new DefaultHttpClient();
                HttpResponse response = httpClient.execute(postrequest);

                HttpEntity entity = response.getEntity();


                is = entity.getContent();
                int i = 0;
                // read returns -1 at end of stream. Each byte read before that is appended as one
                // char.
                while ((i = is.read()) != -1) {
                    data += (char) i;
                }
                is.close();
            } catch (Exception e) {
                // Any failure, such as no network or an unreachable host, becomes the result
                // string. onPostExecute then fails to parse it as JSON and shows the failure
                // toast.
                return e.toString();
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("Res- ", "Upload Document -" + result);
            // The dismissal runs for every outcome, before the result is inspected.
            progressDialog.dismiss();
            try {
                JSONObject jsonObject=new JSONObject(result);
                String result_value =jsonObject.getString("result");


                // Only an exact "Successfull" value in the "result" key leads on to
                // Drawer_Activity.
                if(result_value.equals("Successfull"))
                {
                    Intent intent=new Intent(Document_fragment.this,Drawer_Activity.class);
                    startActivity(intent);
                    finish();

                }
                else {
                    Toast.makeText(getApplicationContext(), "Document not send....", Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                // This branch is reached both when the body is not JSON and when it lacks a
                // "result" key, because getString throws in both cases.
                Log.e("json",e.toString());
                Toast.makeText(getApplicationContext(), "Document not send....", Toast.LENGTH_LONG).show();
            }

        }


    }

}
