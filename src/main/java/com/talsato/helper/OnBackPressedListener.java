/*
 * Defines a single callback for handling back-button presses.
 */
package com.talsato.helper;

public interface OnBackPressedListener {
    public void onBackPressed();
}
