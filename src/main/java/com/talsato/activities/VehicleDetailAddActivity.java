/*
 * Collects a driver's vehicle details and a vehicle photo, then posts them together with the
 * driver's profile to the registration endpoint. Profile values are read from the shared
 * preferences file when the screen opens. The photo comes from the camera or the gallery through
 * onActivityResult, which downscales it, stores a copy through MediaStore, reloads that copy and
 * keeps it as a Base64 JPEG string plus a file name. The register button runs Validation, copies
 * the form into fields and calls registerTask, whose Volley request reads those fields in
 * getParams. getResponseDataServices parses the JSON reply and, on success, clears the preferences
 * and leads to the login screen.
 */
package com.talsato.activities;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.awesomedialog.blennersilva.awesomedialoglibrary.AwesomeSuccessDialog;
import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;
import com.talsato.R;
import com.talsato.Util.FilePath;
import com.talsato.Util.NetworkConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import com.talsato.WebServer.ServerAddress;

public class VehicleDetailAddActivity extends AppCompatActivity
{
    /**
     * Form inputs. selectVehicleImage is an EditText used only as a tap target and to display the
     * chosen photo's file name; the others hold the vehicle, licence, owner and concession values.
     */
    EditText selectVehicleImage,vehicleBrand,vehicleModel,vehicleYear,vehicleSerialNumber,drivinglicenceNumber,licenceexpired,plateNumber,ownernameEdit,concesionEdit;
    Button registerBtn;
    ImageView backbtn;
    ProgressDialog pd;
    /**
     * Request codes that onActivityResult switches on to tell a camera capture from a gallery
     * pick.
     */
    private static final int CAMERA_REQUEST = 1;
    private static final int PICK_FROM_GALLERY = 2;
    /**
     * Request code used when asking for READ_EXTERNAL_STORAGE after a camera capture.
     */
    private static final int REQUEST_READ_PERMISSION = 100;
    private static final String IMAGE_DIRECTORY_NAME = "TalsaTo";
    /**
     * Target of the camera capture. It is saved in onSaveInstanceState and restored in onCreate,
     * so the result handler can still find the photo if the activity was recreated while the
     * camera app was in front.
     */
    Uri picUri;
    File photoFile;
    /**
     * Absolute path of the last file made by createImageFile; it stays empty when the capture path
     * goes through createImageFile4.
     */
    private String imageFilePath = "";
    /**
     * Name of the preferences file that onCreate reads the driver profile from and that
     * getResponseDataServices wipes after a successful registration.
     */
    public static final String SHARED_PREF = "sharedpref";
    public static final int REQUEST_PERMISSION = 200;
    Bitmap bitmap;
    String selectedImagePath = "";
    /**
     * Base64 JPEG of the chosen vehicle photo. It stays empty until a camera or gallery result is
     * processed, and Validation treats empty as no photo chosen.
     */
    String base64String = "";
    String fileName = "";

    /**
     * Driver photo name, its Base64 data and its path, read from preferences in onCreate and sent
     * as the image and image_string parameters.
     */
    String driverselectedImagePath="",driverbase64String="",driverfileName="";
    String driverGender="",countrynamecode="";
    /**
     * Snapshot of the form values, filled only after Validation passes, because getParams reads
     * these fields rather than the EditTexts.
     */
    String brandName="",modelName="",carYear="",carSerialNumber="",drivingLicence="",expireLicence="",carplatNumber="";
    /**
     * Driver profile values loaded from the preferences file in onCreate; a missing key becomes an
     * empty string.
     */
    String drivername="",drivermobile="",driveremail="",driveraddress="",drivercity="",driverstate="",drivercountry="",driverdob="",countrycode="",driverpassword="",driverfullnumber="";
    String id="",OwnerName="",ConcesionNumber="";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.driver_vehicle_detail_layout);
        // Restores the capture target saved by onSaveInstanceState, so a camera result delivered
        // to a recreated activity still points at the written file.
        if (savedInstanceState != null) picUri = savedInstanceState.getParcelable("picUri");
        // Window.setStatusBarColor exists only from Lollipop on, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(VehicleDetailAddActivity.this, R.color.black_color));
        }
        selectVehicleImage = (EditText)findViewById(R.id.vehicle_image);
        vehicleBrand = (EditText)findViewById(R.id.vehicle_brand);
        vehicleModel = (EditText)findViewById(R.id.vehicle_model);
        vehicleYear = (EditText)findViewById(R.id.vehicle_year);
        vehicleSerialNumber = (EditText)findViewById(R.id.vehicle_serial_number);
        drivinglicenceNumber = (EditText)findViewById(R.id.driver_licence_number);
        licenceexpired = (EditText)findViewById(R.id.expire_driver_licence_number);
        plateNumber = (EditText)findViewById(R.id.vehicle_plat_number);
        ownernameEdit = (EditText)findViewById(R.id.vehicle_owner_name);
        concesionEdit = (EditText)findViewById(R.id.vehicle_concesion_number);
        registerBtn = (Button)findViewById(R.id.register_btn_final);
        backbtn = (ImageView)findViewById(R.id.back_btn_img);
        // Each profile key is read with an empty-string default, so a missing entry is sent to the
        // server as an empty value rather than null.
        SharedPreferences sp = getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
        drivername = sp.getString("drivername", "");
        driverfullnumber = sp.getString("driverfullnumber", "");
        countrycode = sp.getString("countrycode", "");
        driveremail = sp.getString("driveremail", "");
        driveraddress = sp.getString("driveraddress", "");
        drivercity = sp.getString("drivercity", "");
        driverstate = sp.getString("driverstate", "");
        drivercountry = sp.getString("drivercountry", "");
        driverGender = sp.getString("drivergender", "");
        driverdob = sp.getString("driverdob", "");
        driverfileName = sp.getString("imagename", "");
        driverbase64String = sp.getString("base64string", "");
        driverpassword = sp.getString("driverpass", "");
        driverselectedImagePath = sp.getString("driverimagepath", "");
        countrynamecode = sp.getString("countrynamecode", "");
        selectVehicleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The dialog item order matters: index 0 launches the camera and index 1 the
                // gallery, matching the which checks below.
                String[] option = {getResources().getString(R.string.take_from_camera),getResources().getString(R.string.select_from_gallery)};
                final ArrayAdapter<String> adapter = new ArrayAdapter<>(VehicleDetailAddActivity.this,android.R.layout.select_dialog_item, option);
                AlertDialog.Builder builder = new AlertDialog.Builder(VehicleDetailAddActivity.this);
                builder.setTitle(getResources().getString(R.string.select_option));
                builder.setAdapter(adapter,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.e("Selected Item",String.valueOf(which));
                        if (which == 0)
                        {
                            takePicture();
                        }
                        if (which == 1)
                        {
                            callGallery();
                        }
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();

            }
        });
        // Both this button and onBackPressed open Registration_page and finish this screen, so it
        // does not stay on the back stack.
        backbtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(VehicleDetailAddActivity.this,Registration_page.class);
                startActivity(intent);
                finish();
            }
        });
        pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.login_progress));
        pd.setCancelable(false);
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Form values are copied into fields only after every check passes, so a failed
                // attempt leaves the previous snapshot untouched.
                if (Validation()){
                    brandName = vehicleBrand.getText().toString();
                    modelName = vehicleModel.getText().toString();
                    carYear = vehicleYear.getText().toString();
                    carSerialNumber = vehicleSerialNumber.getText().toString();
                    drivingLicence = drivinglicenceNumber.getText().toString();
                    expireLicence = licenceexpired.getText().toString();
                    carplatNumber = plateNumber.getText().toString();
                    OwnerName = ownernameEdit.getText().toString();
                    ConcesionNumber = concesionEdit.getText().toString();
                    // The request is queued only when NetworkConnection reports a connection;
                    // otherwise a toast is shown and nothing is sent.
                    if (NetworkConnection.isConnected(VehicleDetailAddActivity.this))
                    {
                        registerTask();
                    }
                    else {
                        Toast.makeText(VehicleDetailAddActivity.this,getResources().getString(R.string.nointernet),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }
    /**
     * Checks the fields in a fixed order and stops at the first empty one, showing only that
     * field's message. The photo is checked through base64String, between the plate number and
     * owner name checks. For example, with brand and model filled but the year empty, only the
     * enter-year toast appears and false is returned.
     */
    public Boolean Validation() {
        Boolean isValid = true;
        if(vehicleBrand.getText().toString().equals("")) {
            Toast.makeText(this,getResources().getString(R.string.enter_brand),Toast.LENGTH_SHORT).show();
            isValid =  false;
        }
        else if (vehicleModel.getText().toString().equals("")) {
            Toast.makeText(this,getResources().getString(R.string.enter_model),Toast.LENGTH_SHORT).show();
            isValid =  false;
        }
        else if (vehicleYear.getText().toString().equals("")) {
            Toast.makeText(this,getResources().getString(R.string.enter_year),Toast.LENGTH_SHORT).show();
            isValid =  false;
        }
        else if (vehicleSerialNumber.getText().toString().equals("")) {
            Toast.makeText(this,getResources().getString(R.string.enter_serial_number),Toast.LENGTH_SHORT).show();
            isValid =  false;
        }
        else if (drivinglicenceNumber.getText().toString().equals("")) {
            Toast.makeText(this,getResources().getString(R.string.enter_license_number),Toast.LENGTH_SHORT).show();
            isValid =  false;
        }
        else if (licenceexpired.getText().toString().equals("")) {
            Toast.makeText(this,getResources().getString(R.string.license_expire_date),Toast.LENGTH_SHORT).show();
            isValid =  false;
        }
        else if (plateNumber.getText().toString().equals("")) {
            Toast.makeText(this,getResources().getString(R.string.enter_plat_number),Toast.LENGTH_SHORT).show();
            isValid =  false;
        }
        else if (base64String.equals("")) {
            Toast.makeText(this,getResources().getString(R.string.vehicle_image),Toast.LENGTH_SHORT).show();
            isValid =  false;
        }
        else if (ownernameEdit.getText().toString().length()==0) {
            Toast.makeText(this,getResources().getString(R.string.enter_owner_name),Toast.LENGTH_SHORT).show();
            isValid =  false;
        }
        else if (concesionEdit.getText().toString().length()==0) {
            Toast.makeText(this,getResources().getString(R.string.concesion_number),Toast.LENGTH_SHORT).show();
            isValid =  false;
        }
        return isValid;
    }
    /**
     * Creates the file the camera app should write into, points picUri at it and starts the
     * capture for CAMERA_REQUEST. Nothing is launched if no app can handle ACTION_IMAGE_CAPTURE.
     * On the newer path an IOException returns early without starting the camera.
     */
    public void takePicture()
    {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (pictureIntent.resolveActivity(getPackageManager()) != null)
        {
            // Up to Lollipop, photos go into a TalsaTo subfolder of Pictures. Later versions
            // write straight into Pictures.
            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP) {
                try {
                    // createImageFile4 returns null when the folder cannot be created; picUri then
                    // keeps whatever value it already had.
                    photoFile = createImageFile4();
                    if (photoFile != null) {
                        Log.i("takepiscture1", photoFile.getAbsolutePath());
                        picUri = Uri.fromFile(photoFile);
                    }
                } catch (Exception e) {
                    Toast.makeText(this, getResources().getString(R.string.camera_not_available) + e.toString(), Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                try {
                    photoFile = createImageFile();
                    if (photoFile != null) {
                        Log.i("takepicture2", photoFile.getAbsolutePath());
                        picUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);
                        picUri = Uri.fromFile(photoFile);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
            // EXTRA_OUTPUT makes the camera app write the full-size photo to picUri instead of
            // returning a thumbnail, which is why the result handler reads from that Uri rather
            // than from the Intent.
            pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
            startActivityForResult(pictureIntent, CAMERA_REQUEST);
        }
    }
    /**
     * Opens an image picker through a chooser; the selected item's content Uri comes back in
     * data.getData() under PICK_FROM_GALLERY.
     */
    public void callGallery()
    {
        Intent intent = new Intent();// Implicit intent to the phone gallery
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(Intent.createChooser(intent,  getResources().getString(R.string.select_picture)), PICK_FROM_GALLERY);
    }
    /**
     * Builds a Pictures/TalsaTo/IMG_<yyyyMMdd_HHmmss>.jpg path without creating the file. It
     * returns null after showing a toast when the folder is missing and cannot be made.
     */
    private File createImageFile4()
    {
        File file=null;
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), IMAGE_DIRECTORY_NAME);
        if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
            Toast.makeText(this,getResources().getString(R.string.unable_create_directory), Toast.LENGTH_LONG).show();
        }
        else {
            // A second-resolution timestamp keeps names distinct between captures, though two
            // captures within the same second would share a name.
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            String imName= "IMG_" + timeStamp + ".jpg";
            file = new File(mediaStorageDir.getPath() + File.separator + imName);
        }
        return file;
    }

    /**
     * Creates an empty IMG_<yyyyMMdd_HHmmss>.jpg directly in the public Pictures folder, records
     * its absolute path in imageFilePath and returns it. storageDir and image name the same file.
     * Failures while creating the folder or file are only printed, so the File is returned either
     * way.
     */
    private File createImageFile() throws IOException
    {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + ".jpg";
        File storageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsoluteFile(), imageFileName);
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File image = new File(path, imageFileName);
        try {
            path.mkdir();
            storageDir.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        imageFilePath = image.getAbsolutePath();
        return image;
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 and returns its Base64 text. Base64.DEFAULT
     * inserts line breaks every 76 characters, and the server receives that text as is in
     * veh_string.
     */
    public String getStringImage(Bitmap bmp)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        String encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * Resolves a content Uri to a file path through the MediaStore DATA column. When the resolver
     * returns no cursor, the Uri's own path is used. When the column is absent, null is returned.
     */
    private String getRealPathFromURIPath(Uri contentURI, Activity activity)
    {
        Cursor cursor = activity.getContentResolver().query(contentURI, null, null, null, null);
        if (cursor == null)
        {
            return contentURI.getPath();
        }
        else
        {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = idx < 0 ? null : cursor.getString(idx);
            cursor.close();
            return path;
        }
    }

    /**
     * Decodes an image file downscaled toward the target size in two passes. The first pass reads
     * only the dimensions, and the second decodes with inSampleSize. For a 4000x3000 photo and a
     * 500x500 target, scaleFactor is min(8, 6) = 6. Because the decoder rounds the sample size
     * down to a power of two, it uses 4 and yields 1000x750. An image smaller than the target
     * gives a factor of 0, which decodes at full size.
     */
    public Bitmap getPic(String path, int targetwidth, int targerheight)
    {
        Bitmap bitmap;
        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOption = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile allocates no pixels and only fills outWidth and
        // outHeight.
        bmOption.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bmOption);
        int picwidth = bmOption.outWidth;
        int picheight = bmOption.outHeight;
        // Determine how much to scale down the image
        int scaleFactor = 1;
        if (targerheight != 0 || targetwidth != 0) {
            scaleFactor = Math.min(picwidth / targetwidth, picheight / targerheight);
        }
        // Decode the image file into a Bitmap sized
        bmOption.inJustDecodeBounds = false;
        bmOption.inSampleSize = scaleFactor;
        bmOption.inPurgeable = true;
        bitmap = BitmapFactory.decodeFile(path, bmOption);
        return bitmap;
    }
    /**
     * Saves the bitmap as a new image in the device's MediaStore titled Title and returns the Uri
     * of that entry. The ByteArrayOutputStream output is not used afterwards.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Keeps the capture Uri across recreation; see the restore in onCreate.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable("picUri", picUri);
    }

    /**
     * Turns a camera or gallery result into base64String, fileName and the text shown in
     * selectVehicleImage. Each branch resolves a file path, downsamples the file with getPic,
     * stores that bitmap through getImageUri, reloads it with getBitmap and Base64-encodes it. A
     * cancelled result changes nothing, so an earlier choice stays in place.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
            case CAMERA_REQUEST:
                if (resultCode == RESULT_OK)
                {
                    try {
                        // Without read permission, only the permission prompt is shown and this
                        // capture is not read, so the photo has to be taken again once access is
                        // granted.
                        if (ActivityCompat.checkSelfPermission(VehicleDetailAddActivity.this, READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(VehicleDetailAddActivity.this, new String[]{READ_EXTERNAL_STORAGE}, REQUEST_READ_PERMISSION);
                        }
                        else
                        {
                            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                selectedImagePath = FilePath.getPath(this,picUri);
                                Bitmap bitmap;
                                if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP)
                                {
                                    bitmap = getPic(selectedImagePath,200,200);
                                }
                                else
                                {
                                    bitmap = getPic(selectedImagePath,500,500);
                                }
                                Uri muri = getImageUri(this, bitmap);
                                // The bitmap used for encoding is the copy re-read from
                                // MediaStore, not the one decoded by getPic.
                                this.bitmap=MediaStore.Images.Media.getBitmap(this.getContentResolver(), muri);
                                base64String = getStringImage(this.bitmap);
                                System.out.println("CameraImage1 =" + selectedImagePath);
                                File file = new File(selectedImagePath);
                                long imageSize = file.length();
                                // Only the name part of the path is kept; it is shown in the form
                                // and sent as veh_image, next to the encoded data in veh_string.
                                fileName = file.getName();
                                selectVehicleImage.setText(fileName);
                                System.out.println("CameraImagefilename1 =" + fileName);
                            }
                            else
                            {
                                selectedImagePath = getRealPathFromURIPath(picUri, VehicleDetailAddActivity.this);
                                Bitmap bitmap;
                                if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP)
                                {
                                    bitmap = getPic(selectedImagePath,200,200);
                                }
                                else
                                {
                                    bitmap = getPic(selectedImagePath,500,500);
                                }
                                Uri muri = getImageUri(this, bitmap);
                                this.bitmap=MediaStore.Images.Media.getBitmap(this.getContentResolver(), muri);
                                Uri selectedImage = Uri.parse(imageFilePath);
                                System.out.println("CameraImage2 =" + selectedImagePath);
                                base64String = getStringImage(this.bitmap);
                                File file = new File(selectedImagePath);
                                long imageSize = file.length();
                                fileName = file.getName();
                                selectVehicleImage.setText(fileName);
                                System.out.println("CameraImagefilename2 =" + fileName);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case PICK_FROM_GALLERY:
                if (resultCode == RESULT_OK)
                {
                    // For the gallery, the picked content Uri comes from the result Intent, not
                    // from picUri.
                    Uri myuri = data.getData();
                    if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        selectedImagePath = FilePath.getPath(this, myuri);
                        Bitmap bitmap;
                        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP)
                        {
                            bitmap = getPic(selectedImagePath,200,200);
                        }
                        else
                        {
                            bitmap = getPic(selectedImagePath,500,500);
                        }
                        // A file that cannot be decoded leaves the request-code handling here,
                        // keeping any earlier photo and name.
                        if (bitmap == null) break;
                        Uri muri = getImageUri(this, bitmap);
                        try {
                            // If this re-read fails, the previous this.bitmap is encoded below,
                            // which is null when no photo was chosen before.
                            this.bitmap=MediaStore.Images.Media.getBitmap(this.getContentResolver(), muri);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        System.out.println("GalleryImage1 =" + selectedImagePath);
                        base64String = getStringImage(this.bitmap);
                        File file = new File(selectedImagePath);
                        long imageSize = file.length();
                        fileName = file.getName();
                        selectVehicleImage.setText(fileName);
                        System.out.println("GalleryImagefileName1=" + fileName);
                    }
                    else
                    {
                        selectedImagePath = getRealPathFromURIPath(myuri, VehicleDetailAddActivity.this);
                        Bitmap bitmap;
                        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP)
                        {
                            bitmap = getPic(selectedImagePath, 200, 200);
                        }
                        else
                        {
                            bitmap = getPic(selectedImagePath, 500, 500);
                        }
                        if (bitmap == null) break;
                        Uri muri = getImageUri(this, bitmap);
                        try {
                            this.bitmap=MediaStore.Images.Media.getBitmap(this.getContentResolver(), muri);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        System.out.println("GalleryImagePath2 =" + selectedImagePath);
                        base64String = getStringImage(this.bitmap);
                        File file = new File(selectedImagePath);
                        long imageSize = file.length();
                        fileName = file.getName();
                        selectVehicleImage.setText(fileName);
                        System.out.println("GalleryImagePathfileName2 =" + base64String);
                    }
                }
                break;

        }
    }
    /**
     * Shows the success dialog. Its OK button opens LoginActivity and finishes this screen; the
     * dialog itself is cancelable, so dismissing it another way stays on this screen.
     */
    private void showInfoDialog() {
        new AwesomeSuccessDialog(this)
                .setTitle(getResources().getString(R.string.register_complete))
                .setColoredCircle(R.color.color_success)
                .setDialogIconAndColor(R.drawable.ic_success, R.color.white)
                .setCancelable(true)
                .setPositiveButtonText(getString(R.string.ok_btn))
                .setPositiveButtonbackgroundColor(R.color.color_success)
                .setPositiveButtonTextColor(R.color.white)
                .setPositiveButtonClick(new Closure() {
                    @Override
                    public void exec() {
                        Intent intent = new Intent(VehicleDetailAddActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                })

                .show();
    }
    /**
     * Posts the driver profile and vehicle data as form parameters to
     * ServerAddress.DriverRegisterURL, with a blocking progress dialog while the request runs. A
     * success response goes to getResponseDataServices. An error only dismisses the dialog and
     * prints it, so the user sees no message.
     */
    public void registerTask()
    {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getResources().getString(R.string.loding));
            progressDialog.show();
            try {
                StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerAddress.DriverRegisterURL,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                //dismiss the progress dialog once the response arrives
                                progressDialog.dismiss();
                                String result = response.toString();
                                getResponseDataServices(result);
                                System.out.println("=========================result=============" + result);
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                progressDialog.dismiss();
                                System.out.println("=========================error=============" + error);
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();

                        params.put("name", drivername);
                        params.put("contact",driverfullnumber);
                        params.put("email", driveremail);
                        params.put("password", driverpassword);
                        params.put("address", driveraddress);
                        params.put("dob", driverdob);
                        params.put("gender", driverGender);
                        params.put("city", drivercity);
                        params.put("state", driverstate);
                        params.put("country", drivercountry);
                        params.put("brand", brandName);
                        params.put("model", modelName);
                        params.put("year",carYear );
                        params.put("vehicle_no", carSerialNumber);
                        params.put("license", drivingLicence);
                        params.put("expire_date", expireLicence);
                        params.put("num_plate", carplatNumber);
                        params.put("veh_image", fileName);
                        params.put("veh_string", base64String);
                        params.put("image", driverfileName);
                        params.put("image_string", driverbase64String);
                        params.put("vehicle_owner", OwnerName);
                        params.put("consession_num", ConcesionNumber);
                        return params;
                    }
                };

                // 30000 ms initial timeout with one retry. With a backoff multiplier of 1.0,
                // Volley grows the timeout by itself, so the retry waits up to 60000 ms.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
                // A new request queue is created on each call rather than shared.
                RequestQueue requestQueue = Volley.newRequestQueue(this);
                requestQueue.add(stringRequest);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
    }
    /**
     * Expects a JSON object with a result string. The value successfully counts as success; its id
     * is kept, every entry in the shared preferences file is removed, and the success dialog
     * opens. Any other result value shows the already-registered toast. A body that is not JSON or
     * lacks result or id ends in the empty catch, so nothing is shown.
     */
    public void getResponseDataServices(String result)
    {
        try
        {
            JSONObject jsonobj = new JSONObject(result);
            if(jsonobj.getString("result").equals("successfully")){

                    id = jsonobj.getString("id");
                    SharedPreferences sp = getSharedPreferences(SHARED_PREF, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    // clear() removes all keys in the file, including the driver profile and image
                    // data this screen read in onCreate, not only registration leftovers. commit()
                    // writes this synchronously before the dialog appears.
                    editor.clear();
                    editor.commit();
                    showInfoDialog();
            }
            else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.already_register),Toast.LENGTH_SHORT).show();
            }
        }
        catch (JSONException e)
        {

        }
    }
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(VehicleDetailAddActivity.this,Registration_page.class);
        startActivity(intent);
        finish();
    }
}
