/*
 * Handles incoming broadcasts by their "title" extra. "Driver Notification" opens CustomAlert in a
 * fresh task. "User Cancel Ride" clears the stored rider details in the "Report" preferences,
 * marks the booking ended and opens BlankActivity. Every exception is caught and logged, so
 * onReceive always returns normally.
 */
package com.talsato.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.talsato.BlankActivity;

public class NotificationBrodcastreceiver extends BroadcastReceiver
{
    SharedPreferences sp;
    String getTitel = "";
    SharedPreferences.Editor editor;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            Bundle bd = intent.getExtras();
            if (bd != null)
            {
                // A missing title leaves getTitel null. The equals calls below then throw, and
                // that is caught by the outer handler.
                getTitel = (String) bd.get("title");
                Log.e("Notification - ", "getIntent");
                Log.e("getTitel- ", getTitel);

                sp = context.getSharedPreferences("Report", Context.MODE_PRIVATE);
                editor = sp.edit();
                String BookingStatus = sp.getString("booking", "");

                Log.e("getTitel", " BookingStatus- " + BookingStatus);


                if (getTitel.equals("Driver Notification")) {

                    Intent newAct = new Intent(context, CustomAlert.class);
                    // NEW_TASK is required to start an activity from a receiver's context;
                    // CLEAR_TASK replaces whatever task already held it.
                    newAct.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(newAct);

                }

                // A separate if, but a title can match at most one of the two checks.
                if (getTitel.equals("User Cancel Ride")) {

                    Intent resultIntent = new Intent(context, BlankActivity.class);

                    Log.e("getTitel", " if Cancel Ride");

                    editor.putString("user_name", "");
                    editor.putString("user_contact", "");
                    editor.putString("user_source_address", "");
                    editor.putString("user_destination_address", "");
                    editor.putString("booking", "end_ride");
                    editor.putString("cancel", "booking");
                    editor.putString("btn_click", "");
                    // Committed before BlankActivity starts, so that screen reads the cleared
                    // values and the end_ride state.
                    editor.commit();

                    resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                    context.startActivity(resultIntent);

                }
            }

        }

        catch (Exception e)
        {
            Log.e("Ex", " onReceive- " + e.toString());
        }
    }
}
