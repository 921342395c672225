/*
 * Shows the account menu as five rows, and each click starts its own screen with an explicit
 * Intent built from the host activity. The target classes are started as activities even though
 * most carry fragment-style names. Back, through the `OnBackPressedListener` method, starts
 * Drawer_Activity.
 */
package com.talsato.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talsato.R;
import com.talsato.activities.Drawer_Activity;
import com.talsato.helper.OnBackPressedListener;

public class Accounts_fragment extends Fragment implements OnBackPressedListener {

    LinearLayout linearLayout_help,linearLayout_document,linearLayout_setting,linearLayout_about,linearLayout_terms;

   FragmentManager fragmentManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_accounts_fragment, container, false);

        // Read while the fragment is attached, because `getActivity()` is non-null inside
        // `onCreateView`.
        fragmentManager = getActivity().getSupportFragmentManager();


      linearLayout_help=(LinearLayout)view.findViewById(R.id.linearLayout_help);
        linearLayout_document=(LinearLayout)view.findViewById(R.id.linearLayout_document);
        linearLayout_setting=(LinearLayout)view.findViewById(R.id.linearLayout_setting);
        linearLayout_about=(LinearLayout)view.findViewById(R.id.linearLayout_about);
        linearLayout_terms=(LinearLayout)view.findViewById(R.id.linearLayout_terms);

        // Every listener starts a new Intent on each click. Nothing stops repeated taps from
        // opening the same screen more than once.
        linearLayout_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), Help_fragment.class);
                startActivity(intent);
            }
        });
        linearLayout_document.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), Document_fragment.class);
                startActivity(intent);
            }
        });


        linearLayout_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), Setting_fragment.class);
                startActivity(intent);
            }
        });


        linearLayout_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), AboutUS.class);
                startActivity(intent);

            }
        });

        linearLayout_terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), TermsNConditiond_fragment.class);
                startActivity(intent);

            }
        });




        return view;
    }

    /**
     * Starts Drawer_Activity without finishing the host activity; there is no other back handling
     * here.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent(getActivity(), Drawer_Activity.class);
        startActivity(intent);
    }
}
