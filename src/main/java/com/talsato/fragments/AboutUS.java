/*
 * Shows a static About screen by inflating activity_about_us in onCreate.
 */
package com.talsato.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.talsato.R;

public class AboutUS extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
    }
}
