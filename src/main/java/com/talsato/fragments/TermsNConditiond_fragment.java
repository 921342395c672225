/*
 * An activity that only sets the terms layout as its content and adds no behaviour of its own.
 */
package com.talsato.fragments;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.talsato.R;

public class TermsNConditiond_fragment extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);
    }
}
