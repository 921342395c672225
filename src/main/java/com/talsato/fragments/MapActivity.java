/*
 * Drives a driver's map screen through one ride and keeps booking, driver and rate data in the
 * "Report" shared preferences, so a re-created view can restore the same stage. The stage is the
 * "btn_click" value (navigate, arrive, start_ride, complete). Button handlers set it and also post
 * the matching ride status with Volley. A Timer runs UserRequestTask every notify milliseconds on
 * the main thread, and its AdminLogout request either logs the driver out or posts the position
 * through LatLng_Update. Fused location updates arrive in onLocationChanged and fill mLat, mLong
 * and Current_*. Ending a ride computes the fare and chains ENDRIDETask, summeryTask and
 * ENDNotificationTask before the summary screen opens.
 */
package com.talsato.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talsato.LocationService;
import com.talsato.MapsDistanceCalculateLibrary.POJO.Example;
import com.talsato.MapsDistanceCalculateLibrary.POJO.Leg;
import com.talsato.MapsDistanceCalculateLibrary.POJO.Route;
import com.talsato.MapsDistanceCalculateLibrary.RetrofitMaps;
import com.talsato.R;
import com.talsato.Util.NetworkUtil;
import com.talsato.WebServer.ServerAddress;
import com.talsato.activities.CancelAcceptedRide;
import com.talsato.activities.LoginActivity;
import com.talsato.activities.Ride_Summery;
import com.talsato.helper.DirectionsJSONParser;
import com.talsato.helper.GPSTracker;
import com.talsato.helper.OnBackPressedListener;
import com.talsato.service.TimeService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.vision.barcode.Barcode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Call;
import retrofit.Callback;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

/**
 * Serves as its own callback target for map readiness, back presses, fused location updates and
 * the Google API client connection. Every one of these events writes into the same instance fields
 * that the button handlers and background tasks read.
 */
public class MapActivity extends Fragment implements OnMapReadyCallback, OnBackPressedListener, LocationListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Request code sent with the location permission request and matched again in
     * onRequestPermissionsResult. Any distinct int works, as long as both places use this
     * constant.
     */
    public static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;
    SharedPreferences sharedPreferences;
    /**
     * Public static, so the header and the online switch of the most recently created view can be
     * reached without an instance. Both onCreateView and toggleclick update them.
     */
    public static TextView textView_header;
    public static SwitchCompat switchCompat;
    /**
     * status holds the last switch choice. final_status mirrors the "sstatus" preference and is
     * re-read before each position post, so the preference, not this field, decides what gets
     * sent.
     */
    public static String status = "", final_status = "";
    /**
     * Milliseconds. Used as the polling period of the background Timer, as the delay before the
     * first progress dialog closes, and as the delay before geocoding after navigate or cancel.
     */
    public static final int notify = 5000;
    /**
     * Same Timer object as timerAsyncMap. stopTimerTask cancels it through this reference and then
     * sets it to null, so a second call does nothing.
     */
    public static Timer mTimer = null;
    /**
     * Time in milliseconds of the last back press. It is static, so it survives view re-creation.
     * It starts at 0, so the very first press only shows the toast.
     */
    private static long back_pressed;
    String contact;
    SharedPreferences.Editor editor;

    FragmentManager fragmentManager;
    Button button,button_complete, btn_BookingCancel, btn_Arrive;
    LinearLayout lay_Arrive;
    FrameLayout frame_Navigation, emergencyframe,frame_Direction;
    LinearLayout ll_booking_info, lay_Pickup_add, lay_Drop_add,ll_call;
    public static TextView txt_booking_status, txtBookedCustomerName,txtpickup_address,txtdrop_address;
    ImageView imageView_location;
    ToggleButton toggleButton;
    MapFragment fm;

    LatLng origin;
    LatLng dest;

    /**
     * startTime is set when the location service is bound. The elapsed values and Ridetime are
     * read when a ride completes, to build the "HH:MM:SS" duration and the time fare. Of these
     * fields, this class writes only startTime.
     */
    public static long startTime;
    public static long endTime;
    public static long elapsedHours;
    public static long elapsedMinutes;
    public static long elapsedSeconds;
    public static long Ridetime;

    /**
     * Latitude and Longitude hold the latest GPSTracker reading. The rate fields are filled by
     * RateCardTask and parsed again from preferences when a ride completes.
     */
    double Latitude, Longitude, rate_per_min;
    double rate_per_km;
    int mYear, mMonth, mDay, mHour, mMinute, mSeconds;
    ProgressDialog pd;
    SupportMapFragment mapFragment;
    List<Address> address;
    /**
     * Becomes true as soon as a bind is requested, before the service connects. It is static, so
     * every instance sees one binding state, and bindService and unbindService each act at most
     * once per change.
     */
    static boolean loc_status;
    double start_ride_lat,start_ride_long,end_ride_lat,end_ride_long;

    /**
     * Reset to 0 when a ride completes.
     */
    public static int p = 0;
    /**
     * start_* come from geocoding pickup text or from the fix taken at ride start. end_* come from
     * getEndLocationFromAddress, which at view creation is given the pickup text. final_* hold the
     * position when the ride is completed.
     */
    double start_lat, start_lng,end_lat,end_lng,final_lat,final_lng;
    String start_latitude,start_longitude,end_latitude,end_longitude;
    double base_fare,time_fare_amount;
    double total_base_fare, total_fare, total_travel_timer;
    String dist = "",final_distance="",distance = "";
    /**
     * Static text fields. RideDist is parsed as kilometres for the fare, and TotalRideDist is
     * saved and sent as the trip distance. Neither is written in this class.
     */
    public static String TotalRideDist = "",RideDist = "";
    double time_fare = 10;
    int total_time_amount;
    String first_name,ServiceCharge="";
    GoogleMap map;
    Marker mmarker, mmarkerDest;
    String username;
    TextView timerValue,textView_distance;
    TextView textView_name,textView1,textView2,textView3;
    String timer = "";
    /**
     * Loaded from preferences in onCreateView. driver_id is the key for most server requests
     * below. booking_id goes with the ride status, cancel and trip history posts.
     */
    String driver_id = "", booking_id = "", BookingStatus = "",  driver_email = "", driver_vehicle_type = "";
    ArrayList<LatLng> list;
    Marker nearby_cab;
    /**
     * mLat and mLong start as the text "0.0". The start and end handlers treat that as "no fix
     * yet" and replace it with a GPSTracker reading. Current_* stay empty until the first location
     * arrives.
     */
    String mLat = "0.0", mLong = "0.0", Current_latitude = "", Current_longitude = "";
    String formattedDate;
    String user_id = "", user_name = "", user_contact = "", user_source_address = "",user_source_lat="",user_source_lng="";
    String User_id = "", User_email = "", current_date = "", current_time = "";
    String user_destination_address = "";
    String btn_click="";
    GPSTracker gpsTracker;
    LocationManager locationManager;
    GoogleApiClient mGoogleApiClient;
    Location mLastLocation;
    LocationRequest mLocationRequest;

    /**
     * Main-thread handler that TimeDisplay uses to run UserRequestTask on the UI thread.
     */
    public Handler mHandler = new Handler();
    /**
     * Milliseconds. Used as the back-press window and as the delay before the progress dialog
     * closes after a ride starts.
     */
    private static final int TIME_DELAY = 4000;
    /**
     * Membership plan status set from the checkMemberShipStatus response. toggleclick allows going
     * online only when it equals "Active", so switch presses before the response arrives are
     * turned back off.
     */
    String planstatus ="";

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs after onCreateView has assigned sharedPreferences, so the read is safe. If the saved
     * stage is start_ride and no bind is recorded, it rebinds the location service so tracking
     * resumes after the fragment restarts.
     */
    @Override
    public void onStart() {
        super.onStart();
        btn_click = sharedPreferences.getString("btn_click","");
        if(btn_click.equals("start_ride")){
            if (loc_status == false) {
                bindService();
            }
        }
    }

    /**
     * Static, so onDestroyView can cancel the Timer that the latest startBackgroundPerform call
     * created.
     */
    public static Timer timerAsyncMap;
    public static TimerTask timerTaskAsyncMap;

    /**
     * Receives the LocationService binder; the cast works only when the service returns its
     * LocalBinder. loc_status follows the connect and disconnect events.
     */
    public ServiceConnection sc = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder binder) {
            LocationService.LocalBinder binds = (LocationService.LocalBinder) binder;
            myService = binds.getService();
            loc_status = true;
        }

        public void onServiceDisconnected(ComponentName className) {
            loc_status = false;
        }
    };
    /**
     * Service instance taken from the binder in onServiceConnected; it is null until that
     * connection completes.
     */
    LocationService myService;

    public Runnable updateTimerThread = new Runnable() {
        public void run() {
        }
    };

    /**
     * The flag is set right after bindService, before onServiceConnected runs. A second call in
     * between therefore returns early instead of binding twice. startTime records the moment of
     * the bind.
     */
    void bindService() {
        if (loc_status == true)
            return;
        Intent i = new Intent(getActivity(), LocationService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running.
        getActivity().bindService(i, sc, Context.BIND_AUTO_CREATE);
        loc_status = true;
        startTime = System.currentTimeMillis();
    }

    /**
     * Unbinds only when the flag says bound. Calling unbindService on a connection that is not
     * registered throws, and the catch logs it instead of crashing teardown.
     */
    void unbindService() {

        try {
            if (loc_status == false)
                return;
            Intent i = new Intent(getActivity(), LocationService.class);
            getActivity().unbindService(sc);
            loc_status = false;
        } catch (Exception e) {
            Log.e("Ex ", "unbindService- " + e.toString());
        }
    }
    /**
     * Stops the polling Timer together with the view, so UserRequestTask no longer runs against a
     * destroyed layout. It cancels whichever Timer timerAsyncMap holds at that moment.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        timerAsyncMap.cancel();
    }

    /**
     * Releases the location service binding and disconnects the Google API client, which ends the
     * fused location updates.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loc_status == true) {
            unbindService();
        }
        mGoogleApiClient.disconnect();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout holds the map fragment, the booking card and the stage buttons that the
        // handlers below show and hide.
        final View view = inflater.inflate(R.layout.activity_map, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);

        // setStatusBarColor exists only from API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(),R.color.black_color));
        }

        getActivity().getActionBar();
        // Built once per instance. connect is asynchronous, and onConnected starts the fused
        // location updates later.
        if (mGoogleApiClient == null) {
            buildGoogleApiClient();
        }

        textView_header = (TextView) view.findViewById(R.id.header_title);
        switchCompat = (SwitchCompat) view.findViewById(R.id.toggle_button);

        // All stage and booking state lives in the "Report" file. The field editor is reused by
        // most writes below, and each group of writes ends with commit so the value is on disk
        // before the next read.
        sharedPreferences = getActivity().getSharedPreferences("Report", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        // Not cancelable by back or by an outside touch, so the screen stays blocked until a
        // delayed handler or a request callback dismisses it.
        pd = new ProgressDialog(getActivity());
        pd.setMessage(getResources().getString(R.string.login_progress));
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);

        // A "booking" value marks a cancellation that has not been shown yet. The booking fields
        // are cleared, the stage is reset to none, and the marker is set to "done" so the dialog
        // appears only once. Then the cancel dialog opens.
        String cancel_booking = sharedPreferences.getString("cancel","");
        Log.e("Log ", "cancel_booking = " + cancel_booking);
        if(cancel_booking.equals("booking")){
            Log.e("Log cancel","_booking if= "+cancel_booking);
            editor.putString("cancel", "done");
            editor.putString("user_name", "");
            editor.putString("user_contact", "");
            editor.putString("user_source_address", "");
            editor.putString("user_destination_address", "");
            editor.putString("booking", "end_ride");
            editor.putString("btn_click", "");
            editor.putString("user_source_lat", "");
            editor.putString("user_source_lng", "");
            editor.commit();

            OpenCancelDialog();
        }
        // Snapshot of the booking and driver into fields. The visibility rules below and the
        // request parameters read these copies, not the preferences.
        user_id = sharedPreferences.getString("user_id", "");
        user_name = sharedPreferences.getString("user_name","");
        user_contact = sharedPreferences.getString("user_contact", "");
        user_source_address = sharedPreferences.getString("user_source_address","");
        user_destination_address=sharedPreferences.getString("user_destination_address","");
        user_source_lat = sharedPreferences.getString("user_source_lat","");
        user_source_lng = sharedPreferences.getString("user_source_lng","");
        Log.e("user_source_address",user_source_address);
        Log.e("user_destination",user_destination_address);
        driver_id = sharedPreferences.getString("driver_id", "");
        booking_id = sharedPreferences.getString("booking_id", "");
        driver_email = sharedPreferences.getString("driver_email", "");
        driver_vehicle_type = sharedPreferences.getString("driver_vehicle_type", "");
        User_id = sharedPreferences.getString("user_id", "");
        User_email = sharedPreferences.getString("user_email", "");
        Log.e("driver_email",driver_email);
        Log.e("user_source_address",user_source_address);
        Log.e("user_destination",user_destination_address);
        final_status = sharedPreferences.getString("sstatus", "");
        BookingStatus = sharedPreferences.getString("booking", "");

        // Geocodes the pickup text into end_lat and end_lng. If nothing matches, address.get(0)
        // throws inside the method's own catch and the fields keep their previous values.
        getEndLocationFromAddress(user_source_address);

        button = (Button) view.findViewById(R.id.start_ride);
        button_complete = (Button) view.findViewById(R.id.end_ride);
        lay_Arrive = (LinearLayout) view.findViewById(R.id.lay_arrive);
        btn_BookingCancel = (Button) view.findViewById(R.id.btn_booking_cancel);
        btn_Arrive = (Button) view.findViewById(R.id.btn_arrive);
        frame_Navigation = (FrameLayout) view.findViewById(R.id.frame_navigation);
        frame_Direction = (FrameLayout) view.findViewById(R.id.frame_direction);
        ll_booking_info = (LinearLayout) view.findViewById(R.id.ll_book_info);
        ll_call=(LinearLayout)view.findViewById(R.id.ll_call);
        emergencyframe = (FrameLayout) view.findViewById(R.id.frame_emergency);
        txtBookedCustomerName = (TextView) view.findViewById(R.id.txtv_Booked_customer_name);
        lay_Pickup_add = (LinearLayout) view.findViewById(R.id.lay_pickup_add);
        txtpickup_address = (TextView) view.findViewById(R.id.txtv_pickup_address);
        lay_Drop_add = (LinearLayout) view.findViewById(R.id.lay_drop_add);
        txtdrop_address =(TextView)view.findViewById(R.id.txtv_drop_address);
        txt_booking_status = (TextView) view.findViewById(R.id.txtv_booking_status);
        imageView_location = (ImageView) view.findViewById(R.id.location);

        // Default layout when no stage is saved: only the navigate frame and the pickup line are
        // visible. The stage checks below override it.
        frame_Navigation.setVisibility(View.VISIBLE);
        frame_Direction.setVisibility(View.GONE);
        button.setVisibility(View.GONE);
        button_complete.setVisibility(View.GONE);
        lay_Pickup_add.setVisibility(View.VISIBLE);
        lay_Drop_add.setVisibility(View.GONE);
        lay_Arrive.setVisibility(View.GONE);
        txt_booking_status.setVisibility(View.GONE);
        lay_Arrive.setVisibility(View.GONE);
        btn_click = sharedPreferences.getString("btn_click", "");

        // Shows the blocking dialog for notify milliseconds (5000) while the map and the first
        // requests start.
        pd.show();
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                pd.dismiss();
            }
        }, notify);


        Log.e("map ", "btn_click- " + btn_click);
        // Restores the stage saved in btn_click. navigate shows the arrive/cancel row, arrive
        // shows the start button, and start_ride shows the end button and the directions frame.
        // Any other value keeps the defaults set above.
        if (btn_click.equals("navigate")) {
            frame_Navigation.setVisibility(View.GONE);
            lay_Arrive.setVisibility(View.VISIBLE);
            txt_booking_status.setVisibility(View.VISIBLE);
            button.setVisibility(View.GONE);
            button_complete.setVisibility(View.GONE);
        }
        if (btn_click.equals("arrive")) {
            frame_Navigation.setVisibility(View.GONE);
            lay_Arrive.setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);
            button_complete.setVisibility(View.GONE);
        }
        if (btn_click.equals("start_ride")) {
            frame_Navigation.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
            lay_Arrive.setVisibility(View.GONE);
            button_complete.setVisibility(View.VISIBLE);
            frame_Direction.setVisibility(View.VISIBLE);
        }
        Log.e("map ", "user_name- " + user_name);
        Log.e("map ", "user_contact- " + user_contact);
        Log.e("map ", "BookingStatus- " + BookingStatus);
        // An accepted booking shows its status line. The name and contact checks below run
        // afterwards and hide it again when either value is empty, so their order decides the
        // result.
        if (BookingStatus.equals("accept")) {
            txt_booking_status.setVisibility(View.VISIBLE);
        }
        if (!user_name.equals("")) {
            txtBookedCustomerName.setText(user_name);
        } else {
            txtBookedCustomerName.setText(getResources().getString(R.string.no_booking));
            txt_booking_status.setVisibility(View.GONE);
        }
        if (user_contact.equals("")) {
            txt_booking_status.setVisibility(View.GONE);
        }
        // When a pickup address exists, the pickup line shows it. The drop line stays hidden until
        // the ride starts.
        if(!user_source_address.equals("")) {
            lay_Drop_add.setVisibility(View.GONE);
            lay_Pickup_add.setVisibility(View.VISIBLE);
            txtpickup_address.setText(user_source_address);
        }
        fragmentManager = getActivity().getSupportFragmentManager();
        // Runtime permission requests exist only from API 23 on; older versions grant location at
        // install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkLocationPermission();
        }
        // Restores the switch and header from "sstatus" without posting anything. The position is
        // posted later by the polling Timer.
        if (final_status.equals("online")) {
            switchCompat.setChecked(true);
            textView_header.setText(getResources().getString(R.string.map_online));
            Toast.makeText(getActivity(), getResources().getString(R.string.map_online), Toast.LENGTH_SHORT).show();
        } else {
            switchCompat.setChecked(false);
            textView_header.setText(getResources().getString(R.string.map_offline));
            Toast.makeText(getActivity(), getResources().getString(R.string.map_offline), Toast.LENGTH_SHORT).show();
        }
        // Builds display strings. current_date uses "dd MMM yyyy" with English month names
        // whatever the device locale, and current_time uses 12-hour "hh:mm aa" with an AM/PM
        // marker.
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yy  hh.mm a");
        String formattedDate = df.format(new Date()).toString();
        System.out.println(formattedDate);
        Log.e("current_date", formattedDate);
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        current_date = simpleDateFormat.format(c.getTime());
        Log.e("current_date", current_date);
        Date date_time = Calendar.getInstance().getTime();
        SimpleDateFormat dfs = new SimpleDateFormat("hh:mm aa");
        current_time = dfs.format(date_time);
        Log.e("current_time", current_time);
        // At this point mHour and mMinute still hold their default 0. TimeinFormat is therefore
        // "0:0", which "H:m" parses to midnight, and the result is only logged.
        try {
            final String TimeinFormat = mHour + ":" + mMinute;
            SimpleDateFormat df_date = new SimpleDateFormat("H:m");
            Date parse_date = df_date.parse(TimeinFormat);
            Log.e("date", String.valueOf(parse_date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // First GPSTracker reading. onMapReady later uses this same tracker for the origin.
        gpsTracker = new GPSTracker(getActivity());
        Latitude = gpsTracker.getLatitude();
        Longitude = gpsTracker.getLongitude();
        Log.e("currentLatitude", String.valueOf(Latitude));
        Log.e("currentLongitude", String.valueOf(Longitude));
        // Asynchronous. Until its response sets planstatus, toggleclick rejects going online.
        checkMemberShipStatus();

        // Delegates to toggleclick, which turns the switch back off when the plan is not active.
        switchCompat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleclick(v);
            }
        });

        // Re-centres the camera on a fresh GPSTracker fix at zoom 16. If the map is not ready, map
        // is null and the catch ignores the tap.
        imageView_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    gpsTracker = new GPSTracker(getActivity());
                    double gps_lat = gpsTracker.getLatitude();
                    double gps_lng = gpsTracker.getLongitude();
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(gps_lat, gps_lng), 16f));
                } catch (Exception e) {

                }
            }
        });

        // Calls the rider only when a contact is stored and CALL_PHONE is already granted. With no
        // grant the tap does nothing; with no contact it shows the wait message.
        ll_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!user_contact.equals("")){
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:"+user_contact));
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                        startActivity(callIntent);
                    }
                }else{
                    Toast.makeText(getActivity(), getResources().getString(R.string.wait_for_booking), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Starts a direct call to the fixed number in the tel: URI, but only if CALL_PHONE is
        // already granted; otherwise the tap does nothing.
        emergencyframe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:911"));
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(callIntent);
                }
            }
        });
        checkGps();

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Re-reads the addresses at tap time. If a destination is stored, it offers turn-by-turn
        // navigation to it; otherwise it offers a map with the pickup text as the start address.
        // With neither stored, the tap does nothing. Both paths need network and a yes in the
        // dialog.
        frame_Direction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                user_destination_address = sharedPreferences.getString("user_destination_address", "");
                if (!user_destination_address.equals("")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyCustomAlertDialogStyle);
                    builder.setTitle(getResources().getString(R.string.confirmation_text));
                    builder.setMessage(getResources().getString(R.string.google_navigate))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.alert_yes), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if(NetworkUtil.haveNetworkConnection(getActivity())) {
                                        // The address text is placed in the query as it is, and
                                        // setPackage limits the intent to the maps app package.
                                        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + user_destination_address);
                                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                        mapIntent.setPackage("com.google.android.apps.maps");
                                        startActivity(mapIntent);
                                    }else{
                                        Toast.makeText(getActivity(), getResources().getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.alert_no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }else{
                    user_source_address = sharedPreferences.getString("user_source_address", "");
                    if (!user_source_address.equals("")){
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyCustomAlertDialogStyle);
                        builder.setTitle(getResources().getString(R.string.confirmation_text));
                        builder.setMessage(getResources().getString(R.string.google_navigate))
                                .setCancelable(false)
                                .setPositiveButton(getResources().getString(R.string.alert_yes), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        if(NetworkUtil.haveNetworkConnection(getActivity())) {
                                            // saddr sets only the start address, so the map opens
                                            // with the pickup text as the starting point.
                                            String uri = "http://maps.google.com/maps?saddr=" + user_source_address;
                                            Log.e("urrrriiiii", uri);
                                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                                            mapIntent.setPackage("com.google.android.apps.maps");
                                            startActivity(mapIntent);
                                        }else{
                                            Toast.makeText(getActivity(), getResources().getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                })
                                .setNegativeButton(getResources().getString(R.string.alert_no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            }
        });
        // Starts heading to the pickup. With a stored contact, the stage becomes navigate, the
        // pickup marker is placed and a route from the current GPS fix is requested. Without a
        // contact, the card shows the no-booking state.
        frame_Navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                user_contact = sharedPreferences.getString("user_contact", "");
                Log.e("Log ","user_contact-"+user_contact);
                Log.e("contact ", "user " + user_contact);
                if (!user_contact.equals("")) {
                    lay_Arrive.setVisibility(View.VISIBLE);
                    button.setVisibility(View.GONE);
                    button_complete.setVisibility(View.GONE);
                    frame_Navigation.setVisibility(View.GONE);
                    // The stage is committed before any map work, so a re-created view shows the
                    // arrive row even if drawing the route fails.
                    editor.putString("btn_click", "navigate");
                    editor.commit();
                    txt_booking_status.setVisibility(View.VISIBLE);
                    // origin uses the tracker created with the view. The fresh tracker below
                    // provides the point the route request starts from.
                    origin = new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude());
                    try {
                        gpsTracker = new GPSTracker(getActivity());
                        Latitude = gpsTracker.getLatitude();
                        Longitude = gpsTracker.getLongitude();

                        // Both Current_* and user_source_* must parse as numbers. If either is
                        // empty, the catch logs it and neither the marker nor the route is drawn.
                        Double dest_lat = Double.parseDouble(Current_latitude);
                        Double dest_long = Double.parseDouble(Current_longitude);
                        dest_lat = Double.parseDouble(user_source_lat);
                        dest_long = Double.parseDouble(user_source_lng);
                        LatLng Origin = new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude());
                        LatLng Dest = new LatLng(dest_lat, dest_long);
                        Log.e("Log ", "Origin-" + Origin);
                        Log.e("Log ", "Dest- " + Dest);
                        // mmarker keeps the pickup marker. When the route arrives, ParserTask
                        // clears the map and puts a pickup marker at the route's last point
                        // instead.
                        mmarker = map.addMarker(new MarkerOptions().position(Dest)
                                .title(getResources().getString(R.string.marker_pickup))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pickup_location)));
                        // DownloadTask fetches the directions JSON off the main thread and hands
                        // it to ParserTask, which draws the route.
                        String url = getDirectionsUrl(Origin, Dest);
                        DownloadTask downloadTask = new DownloadTask();
                        downloadTask.execute(url);
                    } catch (Exception e) {
                        Log.e("Ex ", "Origin- " + e.toString());
                    }
                    // After notify milliseconds, geocodes the pickup into start_* and the
                    // destination into end_*. Geocoder failures are caught inside those methods,
                    // so dest is built from whatever end_lat and end_lng hold at that point.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                             try {
                                 getStartLocationFromAddress(user_source_address);
                                 getEndLocationFromAddress(user_destination_address);

                                  dest = new LatLng(end_lat, end_lng);
                                 Log.e("navigate ", "dest-" + dest);
                             } catch (Exception e) {

                             }
                        }
                    }, notify);


                } else {
                    // No booking yet: the card keeps the waiting texts and a toast tells the
                    // driver.
                    txtBookedCustomerName.setText(getResources().getString(R.string.no_booking));
                    lay_Drop_add.setVisibility(View.GONE);
                    lay_Pickup_add.setVisibility(View.VISIBLE);
                    txtpickup_address.setText(getResources().getString(R.string.wait_for_booking));
                    txt_booking_status.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), getResources().getString(R.string.wait_for_booking), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Arrival needs network. The arrive stage is saved before "arrived" is posted, so a
        // re-created view shows the start button even if the post fails.
        btn_Arrive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(NetworkUtil.haveNetworkConnection(getActivity())){
                    editor.putString("btn_click", "arrive");
                    editor.commit();
                    lay_Arrive.setVisibility(View.GONE);
                    button.setVisibility(View.VISIBLE);
                    button_complete.setVisibility(View.GONE);
                    frame_Navigation.setVisibility(View.GONE);
                    arrivedTask();
                }else{
                    Toast.makeText(getActivity(), getResources().getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // After confirmation and with network, clears the booking from preferences, resets the
        // card after notify milliseconds, and opens CancelAcceptedRide with the user and booking
        // ids.
        btn_BookingCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyCustomAlertDialogStyle);
                builder.setTitle(getResources().getString(R.string.confirmation_text));
                builder.setMessage(R.string.sure_cancel_trip)
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.alert_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                if(NetworkUtil.haveNetworkConnection(getActivity())) {
                                    pd.show();
                                    editor.putString("user_contact", "");
                                    // The ids are read before the booking keys are cleared. The
                                    // clear below does not touch user_id or booking_id, so the
                                    // bundle still carries them.
                                    user_id = sharedPreferences.getString("user_id", "");
                                    driver_id = sharedPreferences.getString("driver_id", "");
                                    booking_id = sharedPreferences.getString("booking_id", "");
                                    editor.putString("user_name", "");
                                    editor.putString("user_contact", "");
                                    editor.putString("user_source_address", "");
                                    editor.putString("user_destination_address", "");
                                    editor.putString("booking", "end_ride");
                                    editor.putString("btn_click", "");
                                    editor.putString("user_source_lat","");
                                    editor.putString("user_source_lng","");
                                    editor.commit();
                                    // The card reset runs after notify milliseconds, by which time
                                    // CancelAcceptedRide has already been started below.
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            frame_Navigation.setVisibility(View.VISIBLE);
                                            button.setVisibility(View.GONE);
                                            button_complete.setVisibility(View.GONE);
                                            lay_Pickup_add.setVisibility(View.VISIBLE);
                                            lay_Drop_add.setVisibility(View.GONE);
                                            txt_booking_status.setVisibility(View.GONE);
                                            lay_Arrive.setVisibility(View.GONE);
                                            txtBookedCustomerName.setText(getResources().getString(R.string.no_booking));
                                            lay_Drop_add.setVisibility(View.GONE);
                                            lay_Pickup_add.setVisibility(View.VISIBLE);
                                            txtpickup_address.setText(getResources().getString(R.string.wait_for_booking));
                                        }
                                    }, notify);

                                    Intent intent = new Intent(getActivity(), CancelAcceptedRide.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("user_id", user_id);
                                    bundle.putString("booking_id", booking_id);

                                    intent.putExtras(bundle);
                                    startActivity(intent);

                                }else{
                                    Toast.makeText(getActivity(), getResources().getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.alert_no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        // Starts the ride. It picks and stores the start position, reverse-geocodes it into the
        // source address, binds tracking and starts TimeService. If an address exists, it posts
        // start_ride and onway and switches to the end button.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkUtil.haveNetworkConnection(getActivity())) {

                    // pd.show can throw when the window is gone; the empty catch lets the handler
                    // continue.
                    try {
                        pd.show();
                    } catch (Exception e) { }

                    try {
                        Date arrive_date = new Date();
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/M/yyyy hh:mm:ss");
                    } catch (Exception e) {}

                    gpsTracker = new GPSTracker(getActivity());
                    // mLat and mLong hold the last fused fix as text. Only a latitude of exactly
                    // 0.0, the initial value, selects the GPSTracker fallback.
                    start_lat = new Double(mLat);
                    start_lng = new Double(mLong);
                    start_ride_lat= new Double(mLat);
                    start_ride_long= new Double(mLong);

                    Log.e("start_", "_ride_lat="+start_ride_lat);
                    Log.e("start_", "_ride_lng="+start_ride_long);
                    if ((String.valueOf(start_ride_lat).equals("")) || (String.valueOf(start_ride_lat).equals("0.0"))) {
                        start_ride_lat = gpsTracker.getLatitude();
                        start_ride_long = gpsTracker.getLongitude();
                        Log.e("start_", "_ride_lat if="+start_ride_lat);
                        Log.e("start_", "_ride_lng if="+start_ride_long);
                    }
                    // The start point replaces the pickup coordinates. onMapReady reads these keys
                    // to redraw the pickup marker when the start_ride stage is restored.
                    editor.putString("user_source_lat", String.valueOf(start_ride_lat));
                    editor.putString("user_source_lng", String.valueOf(start_ride_long));
                    editor.putString("location_changed", "location_changed");
                    editor.commit();

                    frame_Direction.setVisibility(View.VISIBLE);
                    try {
                        // Clears the routes and markers drawn while navigating and leaves one
                        // pickup marker at the start point. Errors raised before the map is ready
                        // are ignored.
                        map.clear();

                        LatLng src = new LatLng(start_ride_lat, start_ride_long);
                        mmarker = map.addMarker(new MarkerOptions().position(src).title(getResources().getString(R.string.marker_pickup))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pickup_location)));

                    } catch (Exception e) {
                    }

                    // Reverse-geocodes the start point; the first address line replaces
                    // user_source_address. With no result a toast appears and the old text stays.
                    // An IOException is only printed.
                    Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
                    try {
                        List<Address> addresses =geocoder.getFromLocation(start_ride_lat, start_ride_long, 1); // 1 = max number of results

                        if(addresses != null && addresses.size() > 0 ){

                            user_source_address  = addresses.get(0).getAddressLine(0);
                            String city = addresses.get(0).getLocality();
                            String state = addresses.get(0).getAdminArea();

                            String country = addresses.get(0).getCountryName();
                            String postalCode = addresses.get(0).getPostalCode();

                            String knownName = addresses.get(0).getFeatureName(); // Only if available else return NULL

                        }
                        else {

                            Toast.makeText(getActivity(), "address not found", Toast.LENGTH_LONG).show();
                        }
                    }catch (IOException e){
                        e.printStackTrace();
                    }

                    // start_lat and start_long saved here are read back when the ride completes,
                    // to set start_ride_lat and start_ride_long.
                    editor.putString("user_source_address", user_source_address);
                    editor.putString("start_lat", String.valueOf(start_ride_lat));
                    editor.putString("start_long", String.valueOf(start_ride_long));
                    editor.commit();

                    // Binds the location service for the ride; bindService also records startTime.
                    if (!loc_status) {
                        bindService();
                    }

                    Log.e("str", "start_lat-" + start_ride_lat);
                    Log.e("str", "start_lng-" + start_ride_long);

                    Handler handler = new Handler();
                    // Dismisses the dialog after TIME_DELAY (4000 ms); a failure when the window
                    // is already gone is ignored.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            try {
                                pd.dismiss();
                            } catch (Exception e) {}
                        }
                    }, TIME_DELAY);

                    Log.e("Log","Button");
                    // TimeService counts ride time. Its static hours and Minutes are read at
                    // completion, where the service is also stopped.
                    getActivity().startService(new Intent(getActivity(), TimeService.class));

                    // A non-empty source address is taken as a real ride. Without one, the stored
                    // booking name and contact are cleared and the no-rider message is shown.
                    if (!user_source_address.equals("")) {
                        button.setVisibility(View.GONE);
                        button_complete.setVisibility(View.VISIBLE);
                        // dest uses end_* as they stand. The destination geocoding below refreshes
                        // them when a destination is stored.
                        dest = new LatLng(end_lat, end_lng);
                        Log.e("start ", "origin-" + origin + "dest-" + dest);
                        getStartLocationFromAddress(user_source_address);
                        // start_ride is committed before the status posts, so a re-created view
                        // restores the end button and onStart rebinds tracking.
                        editor.putString("btn_click", "start_ride");
                        editor.commit();
                        // Two posts follow: ride_status start_ride for the booking, then
                        // ride_status onway for the driver's admin status.
                        startTask();
                        startadminStatus();

                        user_destination_address = sharedPreferences.getString("user_destination_address", "");
                        // With a destination stored, the card switches from the pickup address to
                        // the drop address, and a drop marker is placed at the geocoded point.
                        if (!user_destination_address.equals("")) {
                            getEndLocationFromAddress(user_destination_address);
                            lay_Pickup_add.setVisibility(View.GONE);
                            lay_Drop_add.setVisibility(View.VISIBLE);
                            txtdrop_address.setText(user_destination_address);

                            try {
                                 dest = new LatLng(end_lat, end_lng);
                                Log.e("navigate ", "dest-" + dest);

                                LatLng Dest = new LatLng(end_lat, end_lng);
                                mmarkerDest = map.addMarker(new MarkerOptions().position(Dest).title(getResources().getString(R.string.marker_drop))
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.drop_pin)));

                            } catch (Exception e) {

                            }
                            Log.e("Log", "source-" + user_source_address + "\ndrop-" + user_destination_address + "\n" + start_lat + "," + start_lng + "&daddr=" + end_lat + "," + end_lng);
                        }
                    } else {
                        // A separate editor on the same "Report" file, so the result matches
                        // writing through the field editor.
                        SharedPreferences preferences1 = getActivity().getSharedPreferences("Report", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor1 = preferences1.edit();
                        editor1.putString("user_name", "");
                        editor1.putString("user_contact", "");
                        editor1.commit();
                        txtBookedCustomerName.setText(getResources().getString(R.string.no_booking));
                        txtpickup_address.setText(getResources().getString(R.string.wait_for_booking));
                        Toast.makeText(getActivity(), getResources().getString(R.string.no_any_rider), Toast.LENGTH_LONG).show();
                    }

                }else{
                    Toast.makeText(getActivity(), getResources().getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Asks for confirmation. Then, with network, it works out the end position and address,
        // the fare and the duration, stores them for the summary, and starts the end-ride request
        // chain.
        button_complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity(),R.style.MyCustomAlertDialogStyle);
                builder1.setTitle(getResources().getString(R.string.confirmation_text));
                builder1.setMessage(getResources().getString(R.string.sure_ride_complete))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.alert_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                if(NetworkUtil.haveNetworkConnection(getActivity())) {

                                    // Same fallback as at ride start: only a latitude of 0.0 from
                                    // mLat selects the GPSTracker reading.
                                    gpsTracker = new GPSTracker(getActivity());
                                    final_lat = Double.parseDouble(mLat);
                                    final_lng = Double.parseDouble(mLong);

                                    if ((String.valueOf(final_lat).equals("")) || (String.valueOf(final_lat).equals("0.0"))) {
                                        final_lat = gpsTracker.getLatitude();
                                        final_lng = gpsTracker.getLongitude();
                                    }

                                    // Reverse-geocodes the end point into
                                    // user_destination_address. With no result, or on an
                                    // IOException, the stored destination text is kept.
                                    Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
                                    try {
                                        List<Address> addresses =geocoder.getFromLocation(final_lat, final_lng, 1); // 1 = max number of results

                                        if(addresses != null && addresses.size() > 0 ){

                                            user_destination_address  = addresses.get(0).getAddressLine(0);
                                            String city = addresses.get(0).getLocality();
                                            String state = addresses.get(0).getAdminArea();
                                            String country = addresses.get(0).getCountryName();
                                            String postalCode = addresses.get(0).getPostalCode();
                                            String knownName = addresses.get(0).getFeatureName(); // Only if available else return NULL
                                        }
                                    }catch (IOException e){
                                        e.printStackTrace();
                                    }

                                    Log.e("final_address", user_destination_address);
                                    Log.e("final_lat", String.valueOf(final_lat));
                                    Log.e("final_lng", String.valueOf(final_lng));

                                    // Start coordinates saved when the ride started; below they
                                    // become start_ride_lat and start_ride_long, and the end fix
                                    // becomes end_ride_*.
                                    String s_lat = sharedPreferences.getString("start_lat", "");
                                    String s_lng = sharedPreferences.getString("start_long", "");
                                    driver_id = sharedPreferences.getString("driver_id", "");
                                    User_id = sharedPreferences.getString("user_id", "");

                                    // Date and time of completion, in the same formats as at view
                                    // creation, for the trip history and summary.
                                    try {
                                        final Calendar c = Calendar.getInstance();
                                        mYear = c.get(Calendar.YEAR);
                                        mMonth = c.get(Calendar.MONTH);
                                        mDay = c.get(Calendar.DAY_OF_MONTH);
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
                                        current_date = simpleDateFormat.format(c.getTime());
                                        Log.e("current_date", current_date);
                                        Calendar cal_time = Calendar.getInstance();
                                        SimpleDateFormat dfs = new SimpleDateFormat("hh:mm a");
                                        current_time = dfs.format(cal_time.getTime());
                                        Log.e("current_time", current_time);
                                    } catch (Exception e) {
                                    }

                                    // Tracking stops, p is cleared and the admin status "free" is
                                    // posted, all before the fare is computed.
                                    if (loc_status == true)
                                        unbindService();
                                    p = 0;
                                    endadminStatus();

                                    start_ride_lat = Double.parseDouble(s_lat);
                                    start_ride_long = Double.parseDouble(s_lng);

                                    end_ride_lat = final_lat;
                                    end_ride_long = final_lng;

                                    try {

                                        // The rates are the texts RateCardTask saved. If any key
                                        // is missing, parsing throws, the rest of this block is
                                        // skipped and the field values stay. TimeService hours
                                        // become minutes: hours 1 and Minutes 5 give
                                        // total_time_amount 65.
                                        rate_per_km = Double.parseDouble(sharedPreferences.getString("per_km_charge", ""));
                                        rate_per_min = Double.parseDouble(sharedPreferences.getString("per_min_charge", ""));
                                        base_fare = Double.parseDouble(sharedPreferences.getString("base_fare", ""));

                                        Log.e("Rate  ", "per_km-" + String.valueOf(rate_per_km));
                                        Log.e("Rate  ", "per_min-" + String.valueOf(rate_per_min));
                                        Log.e("Rate  ", "base_fare-" + String.valueOf(base_fare));

                                        int totalMinute = 0;
                                        int minute = TimeService.hours * 60;
                                        Log.e("minute ", "value- " + String.valueOf(minute));
                                        totalMinute = TimeService.Minutes;
                                        total_time_amount = totalMinute + minute;
                                    } catch (Exception e) {
                                    }

                                    try {
                                        // Time fare is Ridetime times rate_per_min; for example,
                                        // 15 and 2.0 give 30.0.
                                        time_fare_amount = Double.parseDouble(String.valueOf(Ridetime)) * rate_per_min;
                                        Log.e("totalMinute- ", String.valueOf(total_time_amount));
                                        Log.e("base_fare- ", String.valueOf(base_fare));
                                        Log.e("time_fare- ", String.valueOf(time_fare_amount));
                                        // complete is saved as the stage before the chain starts.
                                        // The duration text pads each part to two digits, so 1, 5
                                        // and 9 become "01:05:09". TimeService is then stopped.
                                        editor.putString("btn_click", "complete");
                                        editor.commit();

                                        timer = String.format("%02d", elapsedHours) + ":" + String.format("%02d", elapsedMinutes) + ":"
                                                + String.format("%02d", elapsedSeconds);
                                        String total_ride_time = String.valueOf(Ridetime);

                                        Log.e("ride ", " time total-" + total_ride_time);

                                        getActivity().stopService(new Intent(getActivity(), TimeService.class));
                                    } catch (Exception e) {
                                        Log.e("Ex ", "Cal- " + e.toString());
                                    }

                                    Log.e("Log ", "RideDist " + RideDist);
                                    if (Float.parseFloat("1.00") <= 1) {
                                        Log.e("Log ", "if (RideDist)<=1");
                                    } else {
                                        Log.e("Log ", "else (RideDist)1");
                                    }

                                    // the first kilometre is covered by the base fare
                                    if (Float.parseFloat(RideDist) <= 1) {
                                        // Up to one km the distance part equals base_fare. With
                                        // base 50 and a time fare of 30, total_fare is 80.
                                        total_base_fare = base_fare;

                                        Log.e("Log ", "if total_base_fare-" + total_base_fare);
                                        total_fare = time_fare_amount + total_base_fare;

                                    } else {
                                      // Every km beyond the first is charged at rate_per_km. With
                                      // RideDist "3.5", a rate of 10 and a base of 50, the
                                      // distance part is 2.5 × 10 + 50 = 75, and with a time fare
                                      // of 30 total_fare becomes 105.
                                      float extra_km = Float.parseFloat(RideDist) -1;
                                       total_base_fare = Double.parseDouble(String.valueOf(extra_km)) * (rate_per_km) + base_fare;

                                        Log.e("Log ", "else total_base_fare-" + total_base_fare);

                                        total_fare = time_fare_amount + total_base_fare;
                                    }



                                    Log.e("total_fare", "value- " + String.valueOf(total_fare));

                                    // These keys feed the summary and the later requests. "#.##"
                                    // drops trailing zeros and rounds, so 105.0 becomes "105" and
                                    // 80.456 becomes "80.46". The "base_fare" key now holds the
                                    // distance fare until RateCardTask writes the rate again.
                                    SharedPreferences preferences = getActivity().getSharedPreferences("Report", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = preferences.edit();

                                    try {

                                        editor.putString("travel_time", timer);
                                        editor.putString("user_destination_address", user_destination_address);
                                        editor.putString("total_time_amount", String.valueOf(total_time_amount));
                                        editor.putString("base_fare", new DecimalFormat("#.##").format(Float.parseFloat(String.valueOf(total_base_fare))));
                                        editor.putString("time_fare_amount", String.valueOf(time_fare_amount));
                                        editor.putString("total_fare", new DecimalFormat("#.##").format(Float.parseFloat(String.valueOf(total_fare))));
                                        editor.putString("total_distance", TotalRideDist);
                                        editor.putString("current_date", current_date);
                                        editor.putString("current_time", current_time);
                                        editor.putString("date_time", current_date + " " + current_time);
                                        editor.putString("service_charge",ServiceCharge);
                                        editor.commit();
                                    } catch (Exception e) {
                                        Log.e("Ex ", "DecimalFormat- " + e.toString());
                                    }
                                    // Starts the chain: end_ride status, then trip history, then
                                    // the end notification and the summary screen, each request
                                    // fired from the previous response.
                                    ENDRIDETask();
                                }else{

                                    Toast.makeText(getActivity(), getResources().getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.alert_no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder1.create();
                alert.show();
            }
        });
        // Rates load on every view creation. Polling starts last, after the views and listeners
        // exist, because its first run comes at once.
        new RateCardTask().execute();
        startBackgroundPerform();
        return view;
    }
    /**
     * The map fragment is a child of this fragment, so it is found through getChildFragmentManager
     * once the view exists; onMapReady follows asynchronously.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    void checkGps() {
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
        }
    }
    /**
     * Dialog whose positive button opens the system location settings and whose negative button
     * just closes it.
     */
    private void showGPSDisabledAlertToUser() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder
                .setMessage(getResources().getString(R.string.use_gps))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.gps_enable),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent callGPSSettingIntent = new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(callGPSSettingIntent);
                            }
                        });
        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.gps_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }


    /**
     * The Timer thread only posts to a Handler created on the main thread, so UserRequestTask runs
     * on the UI thread, where views can be touched and AsyncTask.execute is allowed. Both statics
     * point to the new Timer; any earlier Timer is not cancelled here.
     */
    public void startBackgroundPerform() {
        final Handler handler = new Handler();
        timerAsyncMap = mTimer = new Timer();
        timerTaskAsyncMap = new TimerTask() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                            Log.e("Background ", "timerAsync running");
                            UserRequestTask();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
        // The first run happens at once, then every notify (5000) ms until the Timer is cancelled.
        timerAsyncMap.schedule(timerTaskAsyncMap, 0, notify);
    }

    /**
     * Refreshes Latitude and Longitude from a new GPSTracker and copies the last fused fix into
     * Current_*. Before the first fix, mLastLocation is null, the catch logs the exception and
     * Current_* keep their old text. AdminLogout then decides between a logout and a position
     * post.
     */
    public void UserRequestTask() {
        gpsTracker = new GPSTracker(getActivity());
        Latitude = gpsTracker.getLatitude();
        Longitude = gpsTracker.getLongitude();
        Log.e("Latitude", String.valueOf(Latitude));
        Log.e("Longitude", String.valueOf(Longitude));
        try {
            Current_latitude = String.valueOf(mLastLocation.getLatitude());
            Current_longitude = String.valueOf(mLastLocation.getLongitude());

            Log.e("mLastLocationLatitude", String.valueOf(Current_latitude));
            Log.e("mLastLocationLongitude", String.valueOf(Current_longitude));
        } catch (Exception e) {
            Log.e("Ex- ", "Runnable" + e.toString());
        }
        AdminLogout AdminTask = new AdminLogout();
        AdminTask.execute();
    }
    /**
     * Runs after the switch has already flipped, so isChecked is the new state. Only an "Active"
     * plan may change it; otherwise the switch is forced off. Both branches commit "sstatus"
     * before LatLng_Update starts, because that task reads the preference to choose real
     * coordinates or zeros.
     */
    public void toggleclick(View view) {
        if(planstatus.equals("Active")) {
            if (switchCompat.isChecked()) {
                status = "online";
                SharedPreferences report = getActivity().getSharedPreferences("Report", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = report.edit();
                editor.putString("sstatus", "online");
                editor.commit();
                textView_header.setText(getResources().getString(R.string.map_online));
                Toast.makeText(getActivity(), getResources().getString(R.string.map_online), Toast.LENGTH_SHORT).show();
                LatLng_Update latLngTask = new LatLng_Update();
                latLngTask.execute();
            } else {
                status = "offline";
                // The field editor writes to the same "Report" file as the local editor in the
                // online branch.
                editor.putString("sstatus", "offline");
                editor.commit();
                textView_header.setText(getResources().getString(R.string.map_offline));
                Toast.makeText(getActivity(), getResources().getString(R.string.map_offline), Toast.LENGTH_SHORT).show();
                LatLng_Update latLngTask = new LatLng_Update();
                latLngTask.execute();
            }
        }else{
            switchCompat.setChecked(false);
            Toast.makeText(getActivity(),getResources().getString(R.string.no_membership), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Posts driver_id to the membership endpoint. A new request queue is created for each call.
     * Errors are only printed, which leaves planstatus unchanged.
     */
    public void checkMemberShipStatus(){
        try {

            StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerAddress.MemberShipStatusURL,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            String result = response.toString();
                            getResponseDataTransaction(result);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            System.out.println("=========================error=============" + error);
                        }
                    }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("driver_id",driver_id);
                    return params;
                }

            };
            // Allows 30 seconds per attempt with the default retry count, and a backoff multiplier
            // of 1.0, which keeps the timeout the same on each retry.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));

            RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
            requestQueue.add(stringRequest);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Copies the "status" field into planstatus whatever its value. Invalid JSON or a missing key
     * leaves planstatus unchanged.
     */
    public void getResponseDataTransaction(String s) {
        try {
            JSONObject jsonObjectS = new JSONObject(s);
            String status = jsonObjectS.getString("status");
            if(status.equals("Active")){
                planstatus = status;
            }else{
                planstatus = status;
            }
        } catch (JSONException ex) {
        }
    }

    /**
     * Straight-line distance between the start_ride and end_ride fields; the LatLng arguments are
     * not read. Over 1000 m the result is in km with one decimal: 2345 m gives "2.3 KM" and
     * base_fare becomes 2.3 × rate_per_km. At or below that it stays in metres: 850 gives "850 M"
     * and base_fare is left alone.
     */
    private String getDistance(LatLng origin, LatLng dest) {
        Location l1 = new Location("One");
        l1.setLatitude(start_ride_lat);
        l1.setLongitude(start_ride_long);

        Location l2 = new Location("Two");
        Log.e("Log- ", "start- " + String.valueOf(start_lat) + "," + String.valueOf(start_lng));
        l2.setLatitude(end_ride_lat);
        l2.setLongitude(end_ride_long);

        float Distance = l1.distanceTo(l2);
        Log.e("Log- ", "Distance- " + String.valueOf(Distance));

        // final_distance keeps the number without the unit, so it can be parsed back for the fare
        // product.
        if (Distance > 1000) {
            Log.e("Log ", "if Dist KM");
            Distance = Distance / 1000;

            dist = new DecimalFormat("#.#").format(Distance) + " KM";
            final_distance = new DecimalFormat("#.#").format(Distance);
            Log.e("distanceeee", dist);
            Log.e("base_fare",String.valueOf(Double.parseDouble(String.valueOf(final_distance))) + " * " + rate_per_km);
            base_fare =  Double.parseDouble(String.valueOf(final_distance)) * rate_per_km;
            Log.e("base_fare", String.valueOf(base_fare));

        } else {
            Log.e("Log ", "else Dist 0.5 KM");
            dist = new DecimalFormat("#.#").format(Distance) + " M";
            Log.e("Log ", "else dist- " + dist);
            Log.e("Log ", "else base_fare- " + String.valueOf(base_fare));
        }
        return dist;
    }

    /**
     * Builds the directions query under DirectionsRootURL with JSON output. For example, points
     * (12.5, 77.25) and (12.6, 77.3) give "origin=12.5,77.25&destination=12.6,77.3&sensor=false".
     */
    private String getDirectionsUrl(LatLng origin, LatLng dest) {
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        String sensor = "sensor=false";
        String parameters = str_origin + "&" + str_dest + "&" + sensor;
        String output = "json";
        String url = ServerAddress.DirectionsRootURL + "api/directions/" + output + "?" + parameters + "&key=YOUR_API_KEY";
        return url;
    }

    /**
     * Reads the whole body line by line and joins the lines without separators, which keeps JSON
     * valid. Errors are logged and produce an empty string, which ParserTask fails to parse,
     * ending with a null result.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb = new StringBuffer();

            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            data = sb.toString();
            br.close();
        } catch (Exception e) {
            Log.d("Exception:", e.toString());
        } finally {
            if (iStream != null) iStream.close();
            urlConnection.disconnect();
        }
        return data;
    }

    /**
     * Stores the map. With a location permission, it turns off the built-in location layer,
     * leaving the car marker from onLocationChanged to show the driver, and redraws the pickup
     * marker for the saved stage. Any error is logged in the outer catch.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        getCurrentLocation();
        try {
            map = googleMap;
            // Either fine or coarse location is enough for this block; the inner block repeats the
            // same test before attaching listeners.
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED||ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                map.setMyLocationEnabled(false);
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                // origin comes from the view-creation GPSTracker reading. The "onmapready" key
                // records that the map has come up.
                origin = new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude());
                Log.e("origin", String.valueOf(origin));
                editor.putString("onmapready", "start");
                editor.commit();

                Log.e("googleMap - ", String.valueOf(map));

                if (map != null) {

                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED||ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                            @Override
                            public void onCameraMove() {
                            }
                        });
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                if (mGoogleApiClient == null) buildGoogleApiClient();
                                map.setMyLocationEnabled(false);
                            }
                        } else {
                            if (mGoogleApiClient == null) buildGoogleApiClient();
                            map.setMyLocationEnabled(false);
                        }
                        Log.e("start_latt", String.valueOf(start_lat));
                        // In the navigate and arrive stages, the pickup marker comes from the
                        // booking's source coordinates. Text that does not parse skips the marker
                        // silently.
                        if(btn_click.equals("navigate") || btn_click.equals("arrive")){
                            try {
                                LatLng src = new LatLng(Double.parseDouble(user_source_lat), Double.parseDouble(user_source_lng));
                                mmarker = map.addMarker(new MarkerOptions().position(src).title(getResources().getString(R.string.marker_pickup))
                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.pickup_location)));
                            } catch (Exception e) {
                            }
                        }
                        // In the start_ride stage, the saved start point stands in for the pickup,
                        // and map.clear removes anything drawn earlier. A parse failure here falls
                        // to the outer catch.
                        if(btn_click.equals("start_ride")){
                            user_source_lat = sharedPreferences.getString("user_source_lat", "");
                            user_source_lng = sharedPreferences.getString("user_source_lng", "");
                            map.clear();
                            LatLng src = new LatLng(Double.parseDouble(user_source_lat), Double.parseDouble(user_source_lng));
                            mmarker = map.addMarker(new MarkerOptions().position(src).title(getResources().getString(R.string.marker_pickup))
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pickup_location)));
                        }
                        // Returning false keeps the default marker behaviour of centring the
                        // camera and showing the title.
                        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                            @Override
                            public boolean onMarkerClick(Marker mmarker) {
                                return false;
                            }
                        });
                    }
                }

            }
        } catch (Exception e) {
            Log.e("Exception ", "onMapReady- " + e.toString());
        }

    }
    /**
     * Builds a client for the fused location API with this fragment as both callbacks. connect
     * returns at once, and onConnected or onConnectionFailed follows.
     */
    protected synchronized void buildGoogleApiClient() {

        mGoogleApiClient = new GoogleApiClient.Builder(getActivity()).addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        mGoogleApiClient.connect();
    }

    /**
     * Requests fused updates every 1000 ms at balanced accuracy, delivered to onLocationChanged,
     * but only with fine location granted. The request comes before the map calls, so updates
     * start even when map is still null and the catch fires.
     */
    @Override
    public void onConnected(Bundle bundle) {
        try {
            mLocationRequest = new LocationRequest();
            mLocationRequest.setInterval(1000);
            mLocationRequest.setFastestInterval(1000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            }
            map.setTrafficEnabled(false);
            map.animateCamera(CameraUpdateFactory.zoomTo(18));
            map.setMyLocationEnabled(false);
        } catch (Exception e) {
            Log.e("Ex ", "checkSelfPermission- " + e.toString());
        }
    }
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Keeps the fix as an object and as text for the polling and ride handlers. It then moves the
     * camera there at zoom 16 and replaces the car marker, removing the previous one so only one
     * is shown.
     */
    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
        MarkerOptions markerOptions1=new MarkerOptions();
        Current_longitude = String.valueOf(mLastLocation.getLongitude());
        Current_latitude = String.valueOf(mLastLocation.getLatitude());
        mLat = String.valueOf(mLastLocation.getLatitude());
        mLong = String.valueOf(mLastLocation.getLongitude());

        Log.e("Current_lat ", "LocCha - " + String.valueOf(mLastLocation.getLatitude()));
        Log.e("Current_long", "LocCha - " + String.valueOf(mLastLocation.getLongitude()));
        if (!String.valueOf(location.getLatitude()).equals("0.0")) {
        }
        try {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()), 16f));
            // nearby_cab may point to a marker already removed by map.clear; remove on it does no
            // harm.
            if(nearby_cab != null) {
                nearby_cab.remove();
            }
            LatLng nearby_cab_position = new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude());
            markerOptions1.position(nearby_cab_position);

            BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_taxi_annotation_boarded);
            // Scaled to 60 by 72 pixels without filtering, to keep the car icon small on the map.
            Bitmap smallCar = Bitmap.createScaledBitmap(bitmapDrawable.getBitmap(), 60, 72, false);
            markerOptions1.icon(BitmapDescriptorFactory.fromBitmap(smallCar));

            nearby_cab = map.addMarker(markerOptions1);
        } catch (Exception e) {
            Log.e("Exception ", " animateCamera- " + e.toString());
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Asks the distance service through Retrofit for metric distance and duration between two
     * points, with the given type value. The result is only logged.
     */
    public void getDriverArriveDistance(String type, LatLng srcLatLng, LatLng destLatLng) {

        String url = ServerAddress.DirectionsRootURL;

        Retrofit retrofit1 = new Retrofit.Builder().baseUrl(url).addConverterFactory(GsonConverterFactory.create()).build();
        RetrofitMaps service = retrofit1.create(RetrofitMaps.class);

        try {
            Call<Example> call = service.getDistanceDuration("metric", srcLatLng.latitude + "," + srcLatLng.longitude, destLatLng.latitude + "," + destLatLng.longitude, type);
            call.enqueue(new Callback<Example>() {
                @Override
                public void onResponse(retrofit.Response<Example> response, Retrofit retrofit) {

                    try {
                        String distance = "";
                        String time = "";
                        // For route i it reads leg i, so with a single route leg 0 is used. When
                        // several routes come back, the last route's values remain.
                        for (int i = 0; i < response.body().getRoutes().size(); i++) {
                            distance = response.body().getRoutes().get(i).getLegs().get(i).getDistance().getText();
                            time = response.body().getRoutes().get(i).getLegs().get(i).getDuration().getText();
                        }
                        Log.e("Log ", "time -" + time);


                    } catch (Exception e) {
                        Log.e("onResponse", "There is an error" + e.toString());
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    Log.e("onFailure", t.toString());
                }
            });

        } catch (Exception e) {
            Log.e("Ex ", "LatLong service.getDistance - " + e.toString());
        }
    }

    /**
     * Requests a new route from the current GPS fix to the pickup coordinates. ParserTask calls
     * this when the directions answer has no route during navigate, so it repeats until a route
     * arrives or the stage changes.
     */
    public void ReloadPath() {
        gpsTracker = new GPSTracker(getActivity());
        Double dest_lat =Double.parseDouble(user_source_lat);
        Double dest_long = Double.parseDouble(user_source_lng);
        LatLng Origin = new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude());
        LatLng Dest = new LatLng(dest_lat, dest_long);
        Log.e("Reload ", "Origin-" + Origin);
        Log.e("Reload ", "Dest- " + Dest);
        Log.e("ReloadPath", " Running");

        String url = getDirectionsUrl(Origin, Dest);
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.execute(url);
    }

    /**
     * Takes the last known fix of the best enabled provider, using default criteria, and passes it
     * through onLocationChanged so the position fields are filled before the first fused update.
     * With no cached fix, nothing changes.
     */
    private void getCurrentLocation() {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        String bestProvider = locationManager.getBestProvider(criteria, true);
        Location location = locationManager.getLastKnownLocation(bestProvider);
        if (location != null) {
            Current_longitude = String.valueOf(location.getLongitude());
            Current_latitude = String.valueOf(location.getLatitude());
            Log.e("get ", "Current Location - " + Current_longitude + " " + Current_latitude);
            onLocationChanged(location);
        }
    }

    /**
     * Inflates the main menu into the given menu and reports it as handled.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getActivity().getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Forward-geocodes the text, asking for up to 5 matches, and uses the first. It stores the
     * list in address, sets start_lat and start_lng, and returns a GeoPoint scaled by 1E6. If
     * nothing matches, get(0) throws, the error is printed and null is returned.
     */
    public Barcode.GeoPoint getStartLocationFromAddress(String strAddress) {
        Geocoder coder = new Geocoder(getActivity(), Locale.getDefault());
        Barcode.GeoPoint p1 = null;
        try {
            address = coder.getFromLocationName(strAddress, 5);
            if (address == null) {
                p1 = null;
            } else {
                Address location = address.get(0);
                Log.e("address", String.valueOf(address));

                start_lat = location.getLatitude();
                start_lng = location.getLongitude();
                Log.e("start_laaati", String.valueOf(start_lat));
                Log.e("start_longi", String.valueOf(start_lng));

                // 1E6 scaling turns 12.5 degrees into 12500000.0. Callers here use only the side
                // effect on start_lat and start_lng.
                p1 = new Barcode.GeoPoint(location.getLatitude() * 1E6, location.getLongitude() * 1E6);
                Log.e("p11111", String.valueOf(p1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return p1;
    }


    /**
     * Same as getStartLocationFromAddress, but asks for one match and writes end_lat and end_lng.
     * Its list is local, so the address field is not touched.
     */
    public Barcode.GeoPoint getEndLocationFromAddress(String strAddress) {
        Geocoder coder = new Geocoder(getActivity(), Locale.getDefault());
        Barcode.GeoPoint p1 = null;
        try {
            List<Address>  address = coder.getFromLocationName(strAddress, 1);
            if (address == null) {
                p1 = null;
            } else {
                Address location = address.get(0);
                Log.e("address", String.valueOf(address));

                end_lat = location.getLatitude();
                end_lng = location.getLongitude();
                Log.e("end_laaati", String.valueOf(end_lat));
                Log.e("end_longi", String.valueOf(end_lng));

                p1 = new Barcode.GeoPoint(location.getLatitude() * 1E6, location.getLongitude() * 1E6);
                Log.e("p11111", String.valueOf(p1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return p1;
    }

    /**
     * Posts ride_status start_ride for the booking. The response is parsed but not acted on, and
     * network errors are silent.
     */
    private void startTask() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerAddress.DriverRideStatusURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (response.equals("successfully update")) {

                            }

                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                // getParams is form-encoded into the request body, so "Content-Type" travels as a
                // plain form field next to the ids.
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("driver_id", driver_id);
                params.put("booking_id", booking_id);
                params.put("ride_status", "start_ride");
                Log.e("mapparam" ,String.valueOf(params));
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);

    }

    /**
     * Same endpoint as startTask, with ride_status arrived. A failure is silent, while the arrive
     * stage has already been saved locally.
     */
    private void arrivedTask() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerAddress.DriverRideStatusURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (response.equals("successfully update")) {

                            }

                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");

                    params.put("driver_id", driver_id);
                    params.put("booking_id", booking_id);
                    params.put("ride_status", "arrived");

                Log.e("param" ,"arrived- " +params);
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);

    }
    /**
     * Posts the driver's admin status onway when a ride starts; endadminStatus sends free for the
     * same driver.
     */
    private void startadminStatus() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerAddress.DriverAdminStatusURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (response.equals("successfully update")) {

                            }

                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("driver_id", driver_id);
                params.put("ride_status", "onway");

                Log.e("mapparam" ,String.valueOf(params));
                return params;
            }
        };

        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);

    }
    /**
     * Posts the position 0.0, 0.0 for the driver before the logout itself.
     */
    private void LogOutTask() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerAddress.UpdateDriverLatLongURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("response ", "DriverLatLong- " + response);

                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("result");
                            // Only "Update successfully" moves on to DriverLogOutStatus; any other
                            // result shows the retry message and the driver stays logged in.
                            if (status.equals("Update successfully")) {
                                DriverLogOutStatus();
                            } else {
                                Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();

                params.put("driver_id", driver_id);
                params.put("lat", "0.0");
                params.put("long", "0.0");
                Log.e("params", String.valueOf(params));
                return params;
            }
        };

        try {
            RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
            requestQueue.add(stringRequest);
        } catch (Exception e) {}
    }

    /**
     * Posts status "0" for the driver. The progress dialog shown by AdminLogout is dismissed
     * first, whatever the result.
     */
    private void DriverLogOutStatus() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerAddress.DriverLogoutURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            try {
                                pd.dismiss();
                            }catch (Exception e){}
                            Log.e("response ", "DriverLogout- " + response);

                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("result");
                            if (status.equals("Success")) {
                                Toast.makeText(getActivity(), getResources().getString(R.string.logout_by_admin), Toast.LENGTH_LONG).show();

                                // On "Success" the booking, stage and driver keys are cleared and
                                // the status is set to offline. LoginActivity then opens and this
                                // activity finishes.
                                editor.putString("sstatus", "offline");
                                editor.putString("user_name", "");
                                editor.putString("user_contact", "");
                                editor.putString("user_source_address", "");
                                editor.putString("user_destination_address", "");
                                editor.putString("booking", "end_ride");
                                editor.putString("btn_click", "");
                                editor.putString("driver_email","");
                                editor.putString("driver_id","");
                                editor.commit();
                                editor.clear();

                                Intent intent2 = new Intent(getActivity(), LoginActivity.class);
                                startActivity(intent2);
                                getActivity().finish();

                            } else {
                                Toast.makeText(getActivity(), getResources().getString(R.string.try_again), Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();

                params.put("driver_id", driver_id);
                params.put("status", "0");
                Log.e("params"," Logout" +params);
                return params;
            }
        };
        try {
            RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
            requestQueue.add(stringRequest);
        } catch (Exception e) {}
    }

    /**
     * Cancels the polling Timer, drops any pending tasks and clears the reference; the null check
     * makes repeated calls harmless.
     */
    public void stopTimerTask() {
        if (mTimer != null) {
            Log.e("TIMER", "timer canceled");
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    /**
     * Fetches pending requests for the driver through Volley, sending driver_id. The response
     * decides between filling a new booking and clearing a cancelled one.
     */
    private void notifyTask() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerAddress.NotifyUserURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("res ", "notify alert - " + response);

                        try {
                            JSONObject jobj = new JSONObject(response);
                            Log.e("result", response);
                            if (jobj.get("result").equals("Successfull")) {

                                if (jobj.get("status").equals("request")) {
                                    JSONArray jsonArray = jobj.getJSONArray("user_detail");
                                    // Every entry overwrites the same fields, so the last element
                                    // of user_detail becomes the booking.
                                    for (int i = 0; i < jsonArray.length(); i++) {

                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        booking_id = jsonObject.getString("id");
                                        user_id = jsonObject.getString("user_id");
                                        user_name = jsonObject.getString("User Name");
                                        user_contact = jsonObject.getString("User Contact");
                                        user_source_address = jsonObject.getString("Source_Address");
                                        user_destination_address = jsonObject.getString("Destinstion_add");
                                        user_source_lat = jsonObject.getString("source_lat");
                                        user_source_lng = jsonObject.getString("source_lng");

                                    }

                                }
                                // A cancel is handled once: "cancel_status" becomes "cancel_done"
                                // and the booking is cleared. Later polls with the same status
                                // skip the dialog.
                                if(jobj.get("status").equals("cancel")){
                                    String cancel_booking = sharedPreferences.getString("cancel_status","");
                                    Log.e("Log ", "cancel_booking = " + cancel_booking);
                                    if(!cancel_booking.equals("cancel_done")) {
                                        editor.putString("cancel_status", "cancel_done");
                                        editor.putString("user_name", "");
                                        editor.putString("user_contact", "");
                                        editor.putString("user_source_address", "");
                                        editor.putString("user_destination_address", "");
                                        editor.putString("booking", "end_ride");
                                        editor.putString("btn_click", "");
                                        editor.commit();

                                        OpenCancelDialog();
                                    }
                                }
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("driver_id", driver_id);
                Log.e("notificationparams", String.valueOf(params));
                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);

    }
    /**
     * Posts admin status free when the ride completes, the counterpart of startadminStatus.
     */
    private void endadminStatus() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerAddress.DriverAdminStatusURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("Log ","res"+response);
                            JSONObject jsonObject = new JSONObject(response);
                            if (response.equals("successfully update")) {

                            }

                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("driver_id", driver_id);
                params.put("ride_status", "free");
                Log.e("mapparam" ,String.valueOf(params));
                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);

    }
    /**
     * Sends the finished trip: the fares formatted as "#.##", the raw time fare, the distance,
     * date, time, duration, booking id and both addresses.
     */
    private void summeryTask() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerAddress.InsertTripHistoryURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            Log.e("Res ", "summeryTask- " + response);

                            JSONObject jsonObject = new JSONObject(response);
                            // Only "Successfully" moves on to ENDNotificationTask; any other
                            // answer ends the chain without opening the summary.
                            if (jsonObject.get("result").equals("Successfully")) {
                                ENDNotificationTask();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");

                params.put("driver_id", driver_id);
                params.put("user_id", User_id);
                params.put("fare_amount", new DecimalFormat("#.##").format(Float.parseFloat(String.valueOf(total_base_fare))));
                params.put("time_fare_amount", String.valueOf(time_fare_amount));
                params.put("total_paid_amount", new DecimalFormat("#.##").format(Float.parseFloat(String.valueOf(total_fare))));
                params.put("distance", TotalRideDist);
                params.put("date", current_date);
                params.put("time", current_time);
                params.put("duration", timer);
                params.put("booking_id", booking_id);
                params.put("source_add", user_source_address);
                params.put("destination_add", user_destination_address);
                Log.e("mapparamm ", "InsertTripHis - " + params);
                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }
    /**
     * Posts ride_status end_ride. Only a result of "successfully update" continues to summeryTask.
     */
    private void ENDRIDETask() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerAddress.DriverRideStatusURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("result").equals("successfully update")) {
                                summeryTask();
                            }
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("driver_id", driver_id);
                params.put("ride_status", "end_ride");

                Log.e("mapparam" ,String.valueOf(params));
                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }
    /**
     * Posts User_id to the end-ride notification endpoint. Any response, parsable or not, opens
     * Ride_Summery; a network error opens nothing.
     */
    private void ENDNotificationTask() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerAddress.EndRideNotificationURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.e("response","end ride- "+response);
                            JSONObject jObject = new JSONObject(response);
                            Intent intent = new Intent(getActivity(), Ride_Summery.class);
                            startActivity(intent);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Intent intent = new Intent(getActivity(), Ride_Summery.class);
                            startActivity(intent);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("user_id", User_id);
                Log.e("paramsendride",params.toString());
                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);

    }


    /**
     * Returns true only when fine location is already granted. Otherwise it starts the request and
     * returns false, and the answer comes later under MY_PERMISSIONS_REQUEST_LOCATION. Both
     * rationale branches make the same request.
     */
    public boolean checkLocationPermission() {
        boolean isPermissionGranted = false;
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);

            }
        } else {
            isPermissionGranted = true;
        }
        return isPermissionGranted;
    }
    /**
     * On a grant, builds the API client if it is missing and keeps the built-in location layer
     * off. On a denial, a toast explains it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        if (mGoogleApiClient == null) {
                            buildGoogleApiClient();
                        }
                        map.setMyLocationEnabled(false);
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.permission_denie), Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    /**
     * Volley version of the rate card load. It reads a JSON array and takes the per-km, per-minute
     * and base fare of the entry whose car_type equals the driver's vehicle type. Unlike
     * RateCardTask, it does not save them.
     */
    public void RateCardMethod() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerAddress.RateCardURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.e("Res", " Rate Card - " + response);
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jobj = jsonArray.getJSONObject(i);
                                String Car_ID = jobj.getString("car_id");
                                String per_KM_charge = jobj.getString("per_KM_charge");
                                String Ride_time_charges = jobj.getString("per_min_charge");

                                String car_type = jobj.getString("car_type");
                                String car_img = jobj.getString("car_image");
                                String car_name = jobj.getString("car_name");
                                String basefare = jobj.getString("base_fare");

                                // With no matching car type the rate fields keep their earlier
                                // values. When several entries match, the last one wins.
                                if (driver_vehicle_type.equals(car_type)) {

                                    Log.e("Log ","vehicle_type- "+ driver_vehicle_type+"="+car_type);
                                    rate_per_km = Double.parseDouble(per_KM_charge);
                                    rate_per_min = Double.parseDouble(Ride_time_charges);
                                    base_fare = Double.parseDouble(basefare);

                                    Log.e("Rate_per_km - ", String.valueOf(rate_per_km));
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.e("JSONException - ", e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VolleyError ", "RateCardURL-" + error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                return params;
            }


        };
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    /**
     * TimerTask that hands UserRequestTask to mHandler, so it runs on the main thread rather than
     * on the Timer thread.
     */
    class TimeDisplay extends TimerTask {
        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.e("SSSRRR", "Service is running");
                    UserRequestTask();
                }
            });
        }
    }

    /**
     * Shows the cancellation notice with a custom layout. It cannot be dismissed by back or an
     * outside touch, only by tapping the alert text.
     */
    void OpenCancelDialog(){
        android.support.v7.app.AlertDialog canceldialog=new android.support.v7.app.AlertDialog.Builder(getActivity()).create();
        LayoutInflater inflater_Cancel= (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView_Cancel = inflater_Cancel.inflate(R.layout.dialog_cancel_alert, null);
        canceldialog.setCancelable(false);
        TextView cancelAlert = (TextView)rowView_Cancel.findViewById(R.id.txt_cancel_alert);
        cancelAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canceldialog.dismiss();
            }
        });
        canceldialog.setView(rowView_Cancel);
        canceldialog.show();
        canceldialog.setCanceledOnTouchOutside(false);

    }
    /**
     * Closes only on a second press within TIME_DELAY. A press at 10000 ms followed by one at
     * 12500 gives 14000 > 12500, so the app closes. The timestamp is updated on every press.
     */
    @Override
    public void onBackPressed() {
        if (back_pressed + TIME_DELAY > System.currentTimeMillis()) {
            closeApplication();
        } else {
            Log.e("onBack- ", "Back Pressed again");
            Toast.makeText(getActivity(), getResources().getString(R.string.back_again), Toast.LENGTH_SHORT).show();
        }
        back_pressed = System.currentTimeMillis();
    }
    /**
     * Finishes the activity and then moves its task to the back.
     */
    public void closeApplication(){
        getActivity().finish();
        getActivity().moveTaskToBack(true);
    }
    /**
     * Loads the rate card with an empty POST on a worker thread. On the main thread it sets the
     * three rate fields and saves them as text so the completion handler can parse them later.
     */
    class RateCardTask extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String data = "";
            try {
                String url = ServerAddress.RateCardURL;
                HttpPost postrequest = new HttpPost(url);

                ArrayList<NameValuePair> postlist = new ArrayList<NameValuePair>();
                postrequest.setEntity(new UrlEncodedFormEntity(postlist));
                Log.e("RateCardURL - ", String.valueOf(postlist));
                HttpClient client = new DefaultHttpClient();
                HttpResponse resp = client.execute(postrequest);
                InputStream is = resp.getEntity().getContent();
                int i = 0;
                while ((i = is.read()) != -1) {
                    data = data + (char) i;
                }
                is.close();
            } catch (Exception e) {
                // On any error the exception text is returned in place of a body. onPostExecute
                // then fails to parse it and only logs.
                data = e.toString();
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("Res. ", "RateCardURL - " + result);
            try {
                // This endpoint answers with a single object here, unlike the array that
                // RateCardMethod reads. A missing key stops before any field changes.
                JSONObject jsonObject = new JSONObject(result);
                String basefare = jsonObject.getString("base_fare");
                String per_KM_charge = jsonObject.getString("per_km_charge");
                String Ride_time_charges = jsonObject.getString("per_min_charge");

                rate_per_km = Double.parseDouble(per_KM_charge);
                rate_per_min = Double.parseDouble(Ride_time_charges);
                base_fare = Double.parseDouble(basefare);

                // Stored as the server's text, so the completion handler parses exactly what was
                // received.
                editor.putString("base_fare", basefare);
                editor.putString("per_km_charge", per_KM_charge);
                editor.putString("per_min_charge", Ride_time_charges);
                editor.commit();


                } catch (JSONException e) {
                Log.e("json", e.toString());
            }
        }
    }

    /**
     * Polls for a booking that comes as one flat JSON object, sending driver_id in the form body.
     * The status decides between taking a new booking and clearing a cancelled one.
     */
    class NotifyUserTask extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String data = "";
            String url = ServerAddress.NotifyUserURL;
            try {
                HttpPost postrequest = new HttpPost(url);

                ArrayList<NameValuePair> postlist = new ArrayList<NameValuePair>();
                postlist.add(new BasicNameValuePair("driver_id", driver_id));
                postrequest.setEntity(new UrlEncodedFormEntity(postlist));

                HttpClient client = new DefaultHttpClient();
                HttpResponse resp = client.execute(postrequest);
                InputStream is = resp.getEntity().getContent();
                int i = 0;
                while ((i = is.read()) != -1) {
                    data = data + (char) i;
                }
                is.close();
            } catch (Exception e) {
                data = e.toString();
            }

            return data;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            try {
                Log.e("Res ", "NotifyUser - " + response);
                JSONObject jobj = new JSONObject(response);
                if (jobj.getString("result").equals("Successfull")) {
                    if (jobj.get("status").equals("request")) {
                        // A new request resets "cancel_status", so a later cancel of this booking
                        // shows its dialog again.
                        editor.putString("cancel_status","request");
                        editor.commit();
                        booking_id = jobj.getString("id");
                        user_id = jobj.getString("user_id");
                        user_name = jobj.getString("User Name");
                        user_contact = jobj.getString("User Contact");
                        user_source_address = jobj.getString("Source_Address");
                        user_destination_address = jobj.getString("Destinstion_add");
                        user_source_lat = jobj.getString("source_lat");
                        user_source_lng = jobj.getString("source_lng");
                    }
                    if(jobj.getString("status").equals("cancle")){
                        String cancel_booking = sharedPreferences.getString("cancel_status","");
                        Log.e("Log ", "cancel_booking = " + cancel_booking);
                        // The "cancel_done" marker keeps the clear and the dialog to one time per
                        // cancellation.
                        if(!cancel_booking.equals("cancel_done")) {
                            editor.putString("cancel_status", "cancel_done");
                            editor.putString("user_name", "");
                            editor.putString("user_contact", "");
                            editor.putString("user_source_address", "");
                            editor.putString("user_destination_address", "");
                            editor.putString("booking", "end_ride");
                            editor.putString("btn_click", "");
                            editor.commit();

                            OpenCancelDialog();
                        }
                        }
                }
            } catch (JSONException e) {
                Log.e("Erroe..........", e.toString());
            }
        }
    }
    /**
     * Posts driver_id to the admin logout endpoint off the main thread. The result decides between
     * a forced logout and a position update.
     */
    class AdminLogout extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String data = "";
            try {
                String url = ServerAddress.AdminLogoutURL;
                HttpPost postrequest = new HttpPost(url);

                ArrayList<NameValuePair> postlist = new ArrayList<NameValuePair>();
                postlist.add(new BasicNameValuePair("driver_id", driver_id));
                postrequest.setEntity(new UrlEncodedFormEntity(postlist));

                Log.e("postlist", " Admin"+String.valueOf(postlist));
                HttpClient client = new DefaultHttpClient();
                HttpResponse resp = client.execute(postrequest);
                InputStream is = resp.getEntity().getContent();
                int i = 0;
                while ((i = is.read()) != -1) {
                    data = data + (char) i;
                }
                is.close();
            } catch (Exception e) {
                data = e.toString();
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("response ", "AdminLogout- " + result);

            try {

                JSONObject jsonObject = new JSONObject(result);
                // A forced logout runs only when "login_status" is not "logout". It shows the
                // dialog, stops the polling Timer and starts LogOutTask. A parsable result other
                // than "Driver logged out" posts the position; unparsable text is only logged.
                if (jsonObject.getString("result").equals("Driver logged out")) {

                    String login_status = sharedPreferences.getString("login_status","");
                    Log.e("log ", "login_status- "+login_status);
                    if (!login_status.equals("logout")) {
                        try {
                            pd.show();
                        } catch (Exception e) {
                        }
                        try {
                            stopTimerTask();
                        } catch (Exception e) {
                            Log.e("Ex ", "" + e.toString());
                        }
                        try {
                            LogOutTask();
                        } catch (Exception e) {}
                    }
                }else{
                    // Both branches start LatLng_Update. The task reads "sstatus" itself to choose
                    // real coordinates or zeros.
                    final_status = sharedPreferences.getString("sstatus", "");
                    Log.e("f_status- ", final_status);
                    if (final_status.equals("online")) {
                        try {
                            LatLng_Update latLngTask = new LatLng_Update();
                            latLngTask.execute();

                        } catch (Exception e) {
                            Log.e("Exception- ", " m_Runnable2- " + e.toString());
                        }
                    } else {
                        LatLng_Update latLngTask = new LatLng_Update();
                        latLngTask.execute();
                    }
                }

            } catch (JSONException e) {
                Log.e("json", e.toString());
            }
        }
    }

    /**
     * Posts driver_id with coordinates on a worker thread. The response is only logged.
     */
    class LatLng_Update extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String data = "";
            try {
                String url = ServerAddress.UpdateDriverLatLongURL;
                HttpPost postrequest = new HttpPost(url);

                ArrayList<NameValuePair> postlist = new ArrayList<NameValuePair>();
                postlist.add(new BasicNameValuePair("driver_id", driver_id));

                try {
                    // Re-reads the preference on the worker thread, so a switch change committed
                    // just before execute is seen.
                    final_status = sharedPreferences.getString("sstatus", "");
                } catch (Exception e) {
                }

                try {
                    Log.e("final_status - ", final_status);
                    // Online sends Current_latitude and Current_longitude as text, for example
                    // "12.5" and "77.25"; offline sends "0.0" for both. Before the first fix,
                    // online sends empty strings.
                    if (final_status.equals("online")) {
                        postlist.add(new BasicNameValuePair("lat", String.valueOf(Current_latitude)));
                        postlist.add(new BasicNameValuePair("long", String.valueOf(Current_longitude)));
                    } else {
                        postlist.add(new BasicNameValuePair("lat", "0.0"));
                        postlist.add(new BasicNameValuePair("long", "0.0"));

                    }
                    postrequest.setEntity(new UrlEncodedFormEntity(postlist));
                } catch (Exception e) {
                    Log.e("Ex ", "driver_lat-" + Current_latitude);
                }
                Log.e("postlist", String.valueOf(postlist));
                HttpClient client = new DefaultHttpClient();
                HttpResponse resp = client.execute(postrequest);
                InputStream is = resp.getEntity().getContent();
                int i = 0;
                while ((i = is.read()) != -1) {
                    data = data + (char) i;
                }
                is.close();
            } catch (Exception e) {
                data = e.toString();
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("response ", "LatLng Update- " + result);

            try {
                JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("result").equals("Update successfully")) {
                }
            } catch (JSONException e) {
                Log.e("json", e.toString());
            }
        }
    }

    /**
     * Parses the directions JSON into paths of "lat"/"lng" maps off the main thread, then draws on
     * the main thread.
     */
    private class ParserTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {

            JSONObject jObject;
            List<List<HashMap<String, String>>> routes = null;

            try {
                // Text that is not valid JSON throws here; the error is printed and routes stays
                // null.
                jObject = new JSONObject(jsonData[0]);
                DirectionsJSONParser parser = new DirectionsJSONParser();

                routes = parser.parse(jObject);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            ArrayList<LatLng> points = new ArrayList<LatLng>();
            PolylineOptions lineOptions = new PolylineOptions();
            MarkerOptions markerOptions = new MarkerOptions();
            Log.e("Log ", "Path result " + result);
            // A null result means the JSON failed to parse; nothing is drawn and nothing is
            // retried.
            if (result == null) return;
            Log.e("result ", "size- " + String.valueOf(result.size()));
            // Zero routes during the navigate stage triggers ReloadPath, a new request from the
            // current fix.
            if (String.valueOf(result.size()).equals("0")) {
                Log.e("Log ", "result=0");
                String btn_click = sharedPreferences.getString("btn_click", "");
                Log.e("Reload ", "btn_click navigate=" + btn_click);
                if (btn_click.equals("navigate")) {
                    Log.e("Reload ", "result=0 running");
                    ReloadPath(); // If Result size=0 then Reload Path
                }
            }
            // A non-empty answer clears the map, removing every marker, including the car, until
            // the next location update draws the car again.
            if (!String.valueOf(result.size()).equals("0")) {

                Log.e("Log ", "!result=0");
                map.clear();
            }
            // Each path gets a fresh point list and options object, so after the loop lineOptions
            // holds only the last route, and only that route is drawn.
            for (int i = 0; i < result.size(); i++) {
                points = new ArrayList<LatLng>();
                lineOptions = new PolylineOptions();
                List<HashMap<String, String>> path = result.get(i);
                Log.e("Path- ", String.valueOf(path));

                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);
                    try {

                        // The final point of each path gets a pickup marker. A value that does not
                        // parse is logged and skipped.
                        if (j == path.size() - 1) {
                            double lat = Double.parseDouble(point.get("lat"));
                            double lng = Double.parseDouble(point.get("lng"));
                            LatLng dest = new LatLng(lat, lng);
                            Log.e("dest- ", String.valueOf(dest));
                            mmarker = map.addMarker(new MarkerOptions().position(dest).title(getResources().getString(R.string.marker_pickup))
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pickup_location)));

                        }
                    } catch (Exception e) {
                        Log.e("Ex- ", "distance- " + e.toString());
                    }
                    try {
                        double lat = Double.parseDouble(point.get("lat"));
                        double lng = Double.parseDouble(point.get("lng"));
                        LatLng position = new LatLng(lat, lng);
                        points.add(position);

                    } catch (Exception e) {
                        Log.e("EX ", "lat,lng, position " + e.toString());
                    }
                }
                Log.e("Points- ", String.valueOf(points));
                lineOptions.addAll(points);
                // The line is drawn 9 pixels wide in red, and only when the last route has at
                // least one point.
                lineOptions.width(9);
                lineOptions.color(Color.RED);
            }
            if (points.size() != 0) {
                map.addPolyline(lineOptions);
            }
        }
    }

    /**
     * Downloads on a worker thread and passes the text to a new ParserTask from the main thread.
     * The empty string from a failed download also goes on and ends as a null parse.
     */
    private class DownloadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... url) {

            String data = "";
            try {
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.e("EEEEEEEE22", result);
            ParserTask parserTask = new ParserTask();
            parserTask.execute(result);
        }
    }
}
