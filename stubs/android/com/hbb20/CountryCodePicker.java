// Stand-in for the CountryCodePicker widget: shows "+code" of the chosen region; a tap offers the regions libphonenumber knows.
package com.hbb20;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CountryCodePicker extends TextView {

    private String nameCode = "IN";

    public CountryCodePicker(Context context) {
        this(context, null);
    }

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                if ("ccp_defaultNameCode".equals(attrs.getAttributeName(i))) {
                    setCountryForNameCode(attrs.getAttributeValue(i));
                }
            }
        }
        showSelection();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseCountry();
            }
        });
    }

    public void setCountryForNameCode(String countryNameCode) {
        if (countryNameCode != null
                && PhoneNumberUtil.getInstance().getCountryCodeForRegion(countryNameCode.toUpperCase(Locale.ROOT)) != 0) {
            nameCode = countryNameCode.toUpperCase(Locale.ROOT);
            showSelection();
        }
    }

    public String getSelectedCountryNameCode() {
        return nameCode;
    }

    public String getFullNumberWithPlus() {
        return "+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(nameCode);
    }

    private void showSelection() {
        setText(getFullNumberWithPlus());
    }

    /**
     * This stub shows a plain list with no search field and no flags; the library's own picker
     * dialog shows flags and lets the user search.
     */
    private void chooseCountry() {
        final List<String> regions = new ArrayList<>(PhoneNumberUtil.getInstance().getSupportedRegions());
        Collections.sort(regions);
        String[] labels = new String[regions.size()];
        for (int i = 0; i < labels.length; i++) {
            String region = regions.get(i);
            labels[i] = new Locale("", region).getDisplayCountry() + " (" + region + ") +"
                    + PhoneNumberUtil.getInstance().getCountryCodeForRegion(region);
        }
        new AlertDialog.Builder(getContext())
                .setItems(labels, (dialog, which) -> setCountryForNameCode(regions.get(which)))
                .show();
    }
}
