/*
 * Lets the user pick English or Spanish by storing "en" or "es" under LANGUAGE in the
 * LanguageShared preferences file, then opens LoginActivity. Splashscreen reads the same file and
 * key on the next start and applies that locale.
 */
package com.talsato.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.talsato.R;

public class SelectLanguageActivity extends AppCompatActivity {

    /**
     * Must match Splashscreen.LanguageShared, which holds the same file name, or the chosen
     * language is never read back.
     */
    public static final String LanguageShared = "languageshred";

    public static final String LANGUAGE = "language";

    Button englishbtn, spanishbtn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.choose_app_language_layout);
        // Window.setStatusBarColor exists only from API 21, so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            // change the status bar color
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black_color));
        }

        englishbtn = (Button) findViewById(R.id.english_language_btn);
        spanishbtn = (Button) findViewById(R.id.spanish_language_btn);

        englishbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SharedPreferences sp = getSharedPreferences(LanguageShared, MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(LANGUAGE, "en");
                // commit writes synchronously, so the choice is stored before LoginActivity
                // starts. finish removes this screen from the back stack.
                editor.commit();

                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                finish();


            }
        });

        spanishbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                SharedPreferences sp = getSharedPreferences(LanguageShared, MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(LANGUAGE, "es");
                editor.commit();

                startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                finish();

            }
        });

    }
}
