/*
 * Acts as a pass-through screen: on creation it sets its layout, opens the private Report
 * preferences, calls stop on CustomAlert.mp, then starts Drawer_Activity and finishes, so Back
 * does not return here.
 */
package com.talsato;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.talsato.activities.CustomAlert;
import com.talsato.activities.Drawer_Activity;

public class BlankActivity extends AppCompatActivity {

    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);

        sp = getSharedPreferences("Report", MODE_PRIVATE);


        // Any exception from stop, including one from a null mp, is only logged, so the move to
        // Drawer_Activity still happens.
        try {
            CustomAlert.mp.stop();
        }
        catch (Exception e)
        {
            Log.e("Log", ""+e.toString());
        }

        startActivity(new Intent(this, Drawer_Activity.class));
        finish();
    }
}
