/*
 * A payment-card screen that loads, edits, submits and deletes one saved card for the user whose
 * id is stored under "driver_id" in the "Report" preferences. onCreateView binds the card form
 * views and wires their listeners, then, when a connection exists, posts the user id to the fetch
 * endpoint; getResponseDataCardDetail fills the form from the JSON reply. On submit, Validation
 * gates the form, the field text is copied into instance fields, and addCardDetail posts those
 * fields; getResponseDataServices reads the reply's "result" key. The place picker result sets the
 * address text and, through the Geocoder, City, State and Zip, which the submit request sends with
 * the card. cardtype is kept current both by the card-type listener and by the fetch reply.
 */
package com.talsato.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.braintreepayments.cardform.utils.CardType;
import com.braintreepayments.cardform.view.CardEditText;
import com.braintreepayments.cardform.view.CountryCodeEditText;
import com.braintreepayments.cardform.view.CvvEditText;
import com.braintreepayments.cardform.view.ExpirationDateEditText;
import com.braintreepayments.cardform.view.MobileNumberEditText;
import com.braintreepayments.cardform.view.SupportedCardTypesView;
import com.talsato.R;
import com.talsato.Util.NetworkConnection;
import com.talsato.activities.Drawer_Activity;
import com.talsato.helper.OnBackPressedListener;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.talsato.WebServer.ServerAddress;

/**
 * Acts as the host's back-press listener and as the card number's type listener; the String fields
 * carry form values from the submit click to the moment Volley calls getParams.
 */
public class PaymentModuleFragment extends Fragment implements OnBackPressedListener, CardEditText.OnCardTypeChangedListener{
    /**
     * Opened in onCreateView on the private "Report" file; only its "driver_id" entry is read.
     */
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;
     String cardNumber = "";
    Toolbar toolbar_payment;
    View view;
    /**
     * Matched in onActivityResult so that only the place picker's result is handled there.
     */
    int PLACE_PICKER_REQUEST = 1;
    SupportedCardTypesView mSupportedCardTypesView;
    CountryCodeEditText cardcountrycode;
    EditText cardholdername, addressText;
    CardEditText cardnumber;
    Button continuebtn, submitBtn;
    ExpirationDateEditText carddate;
    CvvEditText cardcvv;
    MobileNumberEditText cardmobile;
    /**
     * Only drives the row of brand icons; Validation makes its own type check on cardtype rather
     * than consulting this array.
     */
    private static final CardType[] SUPPORTED_CARD_TYPES = { CardType.VISA, CardType.MASTERCARD, CardType.AMEX,CardType.MAESTRO };
    /**
     * City, State and Zip get values either from the geocoded picker result or from the fetch
     * reply; they stay "" until one of those runs and are posted as they are.
     */
    String City = "", State = "", userlat = "", userlong = "";
    String Zip = "";
    String Comment = "";
    String countryName = "";
    /**
     * Volley Parameter.
     */
    String  cardCvc = "", countrycode = "", mobileNumber = "", mobilewithcode = "", cardHolderName = "",
            bookdateid="", massageid="", locationid="",Address = "";

    ImageView deleteCard;

    /**
     * cardmonth and cardyear are split out of the expiry text in the submit handler just before
     * addCardDetail runs.
     */
    String cardmonth = "";

    String cardyear = "";
    /**
     * Holds the string form of the last detected CardType, or the value restored from the fetch
     * reply; Validation compares it against "EMPTY" and "UNKNOWN".
     */
    String cardtype = "";
    /**
     * Read once in onCreateView and posted as user_id by all three requests; it is "" when the
     * preference is missing.
     */
    String UserId = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.payment_module_layout, container, false);

        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(ContextCompat.getColor(getActivity(),R.color.black_color));
        }


        mSupportedCardTypesView = (SupportedCardTypesView) view.findViewById(R.id.supported_card_types1);
        mSupportedCardTypesView.setSupportedCardTypes(SUPPORTED_CARD_TYPES);


        cardholdername = (EditText) view.findViewById(R.id.bt_card_form_cardholder_name);
        cardnumber = (CardEditText) view.findViewById(R.id.bt_card_form_card_number);
        carddate = (ExpirationDateEditText) view.findViewById(R.id.bt_card_form_expiration);
        cardcvv = (CvvEditText) view.findViewById(R.id.bt_card_form_cvv);
        cardcountrycode = (CountryCodeEditText) (view.findViewById(R.id.bt_card_form_country_code));
        cardmobile = (MobileNumberEditText) view.findViewById(R.id.bt_card_form_mobile_number);
        submitBtn = (Button) view.findViewById(R.id.add_card_btn_submit_form);
        addressText = (EditText) view.findViewById(R.id.address_edit_text_card_form);
        deleteCard = (ImageView) view.findViewById(R.id.card_delete);
        // Registers this fragment so each change in the detected brand rewrites cardtype before
        // Validation reads it.
        cardnumber.setOnCardTypeChangedListener(this);


        // Tapping the expiry field makes it focusable again; the editor-action listener returns
        // false, so the keyboard's default action still runs.
        carddate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carddate.setFocusable(true);
                carddate.setFocusableInTouchMode(true);



                carddate.getEditableText();
                carddate.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        return false;
                    }
                });

            }
        });



        // The user id comes from here, so it has to be read before any of the requests below can
        // run.
        sharedPreferences = getActivity().getSharedPreferences("Report", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        UserId = sharedPreferences.getString("driver_id", "");

        // Submit flow: validate, copy every field into the instance fields, check the connection,
        // then post; Validation stops at the first failing field.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Validation()) {

                    /**
                     * To get All Text.
                     */
                    cardHolderName = cardholdername.getText().toString();
                    cardNumber = cardnumber.getText().toString();
                    String expiryDate = carddate.getText().toString();
                    // The expiry text is split with the month first: "1225" gives month "12" and
                    // year "25", while "122025" gives "12" and "2025"; Validation requires at
                    // least four characters first, so substring(0, 2) cannot go out of range.
                    cardmonth = expiryDate.substring(0, 2);
                    cardyear = expiryDate.substring(2, expiryDate.length());

                    System.out.println("expiredate======="+cardmonth);

                    System.out.println("expiredate1======="+cardyear);


                    countrycode = cardcountrycode.getText().toString();
                    mobileNumber = cardmobile.getText().toString();
                    cardCvc = cardcvv.getText().toString();
                    mobilewithcode = countrycode + mobileNumber;
                    Address = addressText.getText().toString();
                    // Without a connection only a toast appears; the values just copied stay in
                    // the fields until the next submit overwrites them.
                    if(NetworkConnection.isConnected(getActivity())) {
                        addCardDetail();
                    }
                    else {
                        Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                    }


                }
            }
        });



        // Deletion posts only the user id, with no confirmation step; its outcome is handled in
        // getResponseDataCardDELETE.
        deleteCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkConnection.isConnected(getActivity())) {
                    deleteCardDetail();
                }
                else {
                    Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
            }
        });


        // The address is picked rather than typed; if Play services is missing or needs repair,
        // the exception is printed and no picker opens.
        addressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();

                try {
                    startActivityForResult(builder.build(getActivity()), PLACE_PICKER_REQUEST);
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
            }
        });


        // Runs on every view creation, so the stored card is reloaded and replaces whatever the
        // form would otherwise show.
        if(NetworkConnection.isConnected(getActivity())) {
            fetchCardDetail();
        }
        else {
            Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }

        return view;
    }



    /**
     * Called by the host through OnBackPressedListener; it opens Drawer_Activity and finishes the
     * current activity, so back does not return here.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(getActivity(),Drawer_Activity.class);
        startActivity(i);
        getActivity().finish();
    }

    @Override
    public void onCardTypeChanged(CardType cardType) {
        cardtype = cardType.toString();
    }

    /**
     * To check Validation.
     */

    public Boolean Validation() {
        // The checks run in a fixed order and only the first failure shows a toast; with both
        // holder name and number blank, only the name message appears and false is returned.
        Boolean isValid = true;
        if(cardholdername.getText().toString().equals("")) {
            Toast.makeText(getActivity(),getString(R.string.enter_cardholdername), Toast.LENGTH_SHORT).show();
            isValid = false;
        }
        else if(cardnumber.getText().toString().equals("")) {
            Toast.makeText(getActivity(),getString(R.string.enter_cardnumber), Toast.LENGTH_SHORT).show();
            isValid = false;
        }
        else if(cardtype.equals("EMPTY")) {
            Toast.makeText(getActivity(),getString(R.string.enter_cardnumber), Toast.LENGTH_SHORT).show();
            isValid = false;
        }
        else if(cardtype.equals("UNKNOWN")) {
            Toast.makeText(getActivity(),getString(R.string.unknow_cardnumber), Toast.LENGTH_SHORT).show();
            isValid = false;
        }
        else if(carddate.getText().toString().length() < 4) {
            Toast.makeText(getActivity(),getString(R.string.enter_carddate), Toast.LENGTH_SHORT).show();
            isValid = false;
        }
        else if(cardcvv.getText().toString().equals("")) {
            Toast.makeText(getActivity(),getString(R.string.enter_cardcvv), Toast.LENGTH_SHORT).show();
            isValid = false;
        }

        else if(cardcountrycode.getText().toString().equals("")) {
            Toast.makeText(getActivity(),getString(R.string.enter_cardcountry), Toast.LENGTH_SHORT).show();
            isValid = false;
        }
        else if(cardmobile.getText().toString().equals("")) {
            Toast.makeText(getActivity(),getString(R.string.enter_cardmobile), Toast.LENGTH_SHORT).show();
            isValid = false;
        }

        else if(addressText.getText().toString().equals("")) {
            Toast.makeText(getActivity(),getString(R.string.enter_address), Toast.LENGTH_SHORT).show();
            isValid = false;
        }
        return isValid;
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Passed on to super first so the base Fragment handling still runs for any request code.
        super.onActivityResult(requestCode, resultCode, data);

        //place picker
        if(requestCode == PLACE_PICKER_REQUEST && resultCode == Activity.RESULT_OK){
            Place place = PlacePicker.getPlace(data, getActivity());
            // The picked place's address goes into the field, and its coordinates are kept as
            // strings in userlat and userlong.
            String baraddress = place.getAddress().toString();
            LatLng latLng = place.getLatLng();
            final double lat  = latLng.latitude;
            final double lang = latLng.longitude;
            userlat = String.valueOf(lat);
            userlong = String.valueOf(lang);

            addressText.setText(baraddress);


            // A reverse lookup for one result runs on the calling thread; on an IOException
            // addresses stays null and City, State and Zip keep their earlier values.
            Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
            List<Address> addresses = null;
            try {
                // Here 1 represent max location result to returned
                addresses = geocoder.getFromLocation(lat, lang, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (addresses != null && !addresses.isEmpty()) {
                City = addresses.get(0).getLocality();
                State = addresses.get(0).getAdminArea();
                // countryName takes address line index 2 of the result; it is not among the submit
                // parameters.
                countryName = addresses.get(0).getAddressLine(2);
                Zip = addresses.get(0).getPostalCode();
            }



        }

    }



    /**
     * To add card detail.
     *
     */

    public void addCardDetail() {
        // The non-cancelable dialog blocks the screen until Volley calls either listener, and both
        // listeners dismiss it.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.loding));
        progressDialog.show();

        try {
            // The body is built from getParams when Volley sends the request, so it reflects the
            // fields copied at submit time and the current location fields.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerAddress.carddetailinserturl, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    String result = response.toString();
                    getResponseDataServices(result);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network or server error only logs; the dialog closes with no message shown
                    // to the user.
                    progressDialog.dismiss();
                    System.out.println("=========================error============="+error);


                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Keys are the names the insert endpoint reads; mobile and country code are
                    // sent as separate values.
                    Map<String, String> params = new HashMap<>();

                    params.put("user_id", UserId);
                    params.put("c_holder_name", cardHolderName);
                    params.put("c_number", cardNumber);
                    params.put("c_month", cardmonth);
                    params.put("c_year", cardyear);
                    params.put("c_cvv_num", cardCvc);
                    params.put("address", Address);
                   params.put("mobile", mobileNumber);
                    params.put("city", City);
                    params.put("state", State);
                    params.put("zip", Zip);
                    params.put("card_type", cardtype);
                    params.put("country_code", countrycode);
                    return params;
                }
            };
            // The timeout is 30 seconds per attempt, with Volley's default retry count and backoff
            // multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // A new RequestQueue is created for each call rather than shared across the fragment.
            RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * To get Response of the addCardDetail serivce.
     */
    public void getResponseDataServices(String result) {
        // A missing "result" key or non-JSON body throws JSONException and shows the same error
        // toast as "unsuccess"; any other status value does nothing.
        try {
            JSONObject jsonobj = new JSONObject(result);
            String status = jsonobj.getString("result");
            if (status.equals("unsuccess")) {
                Toast.makeText(getActivity(),getString(R.string.error_payment_action), Toast.LENGTH_SHORT).show();

            }
            else if (status.equals("success")) {

                    // Opens Drawer_Activity on success without finishing the current activity.
                    Intent i = new Intent(getActivity(),Drawer_Activity.class);
                    startActivity(i);



            }
        }
        catch (JSONException e) {
            Toast.makeText(getActivity(),getString(R.string.error_payment_action), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Posts the user id to the fetch endpoint with no progress dialog; errors are only logged, so
     * the form simply stays empty.
     */
    public void fetchCardDetail() {
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerAddress.fetchcarddetailurl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    String result = response.toString();
                    getResponseDataCardDetail(result);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("=========================error============="+error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_id", UserId);

                    return params;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //to get response

    public void getResponseDataCardDetail(String result) {

        // Only "success" fills the form; every getString runs before any setText, so one missing
        // key throws, is silently caught, and no field is set.
        try {
            JSONObject jsonobj = new JSONObject(result);
            String status = jsonobj.getString("result");
            if (status.equals("success")) {

                String cardHoldeName = jsonobj.getString("Name");
                String cardNumber = jsonobj.getString("card_number");
                String cardMonth = jsonobj.getString("month");
                String cardYear = jsonobj.getString("year");
                String cardCVV = jsonobj.getString("cvv");
                String cardMobile = jsonobj.getString("mobile");
                String cardAddress = jsonobj.getString("address");
                String cardCity = jsonobj.getString("city");
                String cardZip = jsonobj.getString("zip");
                String cardState = jsonobj.getString("state");
                String cardType = jsonobj.getString("card_type");
                String countryCode = jsonobj.getString("country_code");



                System.out.println("expiredate======="+cardMonth);

                System.out.println("expiredate1======="+cardYear);

                String cardDate="";

                if(!cardMonth.equals("")){
                    cardDate = cardMonth+cardYear;
                }


                /**
                 * To set Response.
                 */

                cardholdername.setText(cardHoldeName);
                cardnumber.setText(cardNumber);
                // Month and year are joined without a separator, e.g. "12" and "25" become "1225",
                // the same layout the submit split expects.
                carddate.setText(cardMonth+""+cardYear);
                cardcvv.setText(cardCVV);
                cardcountrycode.setText(countryCode);
                cardmobile.setText(cardMobile);
                addressText.setText(cardAddress);

                /**
                 * Assigned some parameter.
                 */

                City = cardCity;
                Zip = cardZip;
                State = cardState;
                cardtype = cardType;

            }


        }
        catch (JSONException e) {

        }
    }


    /**
     * Posts the user id to the delete endpoint; like fetch, it shows no dialog and only logs
     * errors.
     */
    public void deleteCardDetail() {
        try {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, ServerAddress.deletecarddetailurl, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    String result = response.toString();
                    getResponseDataCardDELETE(result);

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    System.out.println("=========================error============="+error);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("user_id", UserId);

                    return params;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
            requestQueue.add(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On "success" it shows the error_delete_card string as the message and opens Drawer_Activity;
     * any other status or a malformed reply shows error_card.
     */
    public void getResponseDataCardDELETE(String result) {
        try {
            JSONObject jsonobj = new JSONObject(result);
            String status = jsonobj.getString("result");
            if (status.equals("success")) {
                Toast.makeText(getActivity(),getString(R.string.error_delete_card), Toast.LENGTH_SHORT).show();

                Intent i = new Intent(getActivity(),Drawer_Activity.class);
                startActivity(i);

            }
            else {
                Toast.makeText(getActivity(),getString(R.string.error_card), Toast.LENGTH_SHORT).show();
            }
        }
        catch (JSONException e) {
            Toast.makeText(getActivity(),getString(R.string.error_card), Toast.LENGTH_SHORT).show();
        }
    }




}
