/*
 * Shows the current booking from the "Report" shared preferences: the booking card when the stored
 * status is "accept", otherwise a no-result message. The values are read once in `onCreateView`,
 * so they refresh only when the view is rebuilt.
 */
package com.talsato.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsato.R;

public class ActiveBookingsFragment extends Fragment {
    String user_id="",user_name="",user_source_address="",user_destination_address="";
    TextView txt_username,txt_date_time,txt_fromAddress,txt_toAddress,tvNoResult;
    ImageView user_img;
    LinearLayout lay_activeBooking;
    SharedPreferences sp;
    SharedPreferences.Editor editor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_active_bookings, container, false);

        user_img = (ImageView)rootview.findViewById(R.id.active_user_img);
        txt_username = (TextView)rootview.findViewById(R.id.active_username);
        txt_date_time = (TextView)rootview.findViewById(R.id.active_date_time);
        txt_fromAddress = (TextView)rootview.findViewById(R.id.active_fromAddress);
        txt_toAddress = (TextView)rootview.findViewById(R.id.active_toAddress);

        tvNoResult = (TextView)rootview.findViewById(R.id.tv_no_result_active);
        lay_activeBooking = (LinearLayout)rootview.findViewById(R.id.lay_active_booking);

        // The empty state is set first so that any status other than "accept", including a missing
        // key read as "", leaves only the no-result text visible.
        lay_activeBooking.setVisibility(View.GONE);
        tvNoResult.setVisibility(View.VISIBLE);

        // MODE_PRIVATE limits this file to the app; any screen that writes "Report" shares these
        // keys.
        sp = getActivity().getSharedPreferences("Report", Context.MODE_PRIVATE);
        editor = sp.edit();

        // Defaults to "", which never equals "accept".
        String BookingStatus = sp.getString("booking", "");
        user_id = sp.getString("user_id", "");
        user_name = sp.getString("user_name", "");
        user_source_address = sp.getString("user_source_address", "");
        user_destination_address = sp.getString("user_destination_address", "");

        // Case-sensitive match, so "Accept" shows the empty state.
        if (BookingStatus.equals("accept")){
            tvNoResult.setVisibility(View.GONE);
            lay_activeBooking.setVisibility(View.VISIBLE);

            // Each empty value skips `setText` and keeps the layout's text. `txt_date_time` and
            // `user_img` are never filled here.
            if (!user_name.equals("")){
                txt_username.setText(user_name);
            }
            if (!user_source_address.equals("")){
                txt_fromAddress.setText(user_source_address);
            }
            if (!user_destination_address.equals("")){
                txt_toAddress.setText(user_destination_address);
            }
        }

        return rootview;
    }
}
