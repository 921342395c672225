/*
 * Maps progress with two square-root halves, steep at both ends and slower mid-way; x 0.125 gives
 * sqrt(0.25)*0.5 = 0.25.
 */
package com.talsato.SpotsDialogLibrary;

import android.view.animation.Interpolator;

class HesitateInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float x) {
        return x < 0.5 ? (float) Math.pow(x * 2, POW) * 0.5f : (float) Math.pow((1 - x) * 2, POW) * -0.5f + 1;
    }

    private static double POW = 0.5;
}
