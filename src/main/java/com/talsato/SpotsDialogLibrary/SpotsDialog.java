/*
 * Builds the whole view tree in onCreate from density-scaled sizes, with one endlessly repeating
 * translation animator per spot. The animators follow the dialog's visibility: onStart starts them
 * all and onStop cancels them. Spots begin just off the left edge with staggered start delays, so
 * they cross the track one after another. The animators array exists only after onCreate, which
 * Dialog runs before the first onStart.
 */
package com.talsato.SpotsDialogLibrary;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A progress dialog: the message over a row of small spots that keep running from left to right.
 * Its views are built here, so it needs no layout resource.
 */
public class SpotsDialog extends AlertDialog {

    /**
     * Times are in ms and sizes in dp. With these values the fifth spot starts 600 ms after the
     * first, well inside one 1500 ms pass.
     */
    private static final int SPOTS_COUNT = 5;
    private static final int SPOT_SIZE_DP = 8;
    private static final int PROGRESS_WIDTH_DP = 200;
    private static final int DURATION = 1500;
    private static final int DELAY = 150;

    private final CharSequence message;
    private ObjectAnimator[] animators;

    /**
     * theme goes straight to AlertDialog. A null cancelListener is simply not set.
     */
    public SpotsDialog(Context context, String message, int theme, boolean cancelable, OnCancelListener cancelListener) {
        super(context, theme);
        this.message = message;
        setCancelable(cancelable);
        if (cancelListener != null) {
            setOnCancelListener(cancelListener);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Converts dp to px. At density 2.0 the padding is 32 px, a spot 16 px and the track 400
        // px; the int casts truncate fractions.
        float density = getContext().getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);
        int spotSize = (int) (SPOT_SIZE_DP * density);
        int progressWidth = (int) (PROGRESS_WIDTH_DP * density);

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(padding, padding, padding, padding);

        TextView messageView = new TextView(getContext());
        messageView.setText(message);
        messageView.setGravity(Gravity.CENTER);
        root.addView(messageView);

        FrameLayout progress = new FrameLayout(getContext());
        // The track is twice a spot's height, so the vertically centred spots fit with room around
        // them.
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(progressWidth, spotSize * 2);
        progressParams.topMargin = padding;
        root.addView(progress, progressParams);

        animators = new ObjectAnimator[SPOTS_COUNT];
        for (int i = 0; i < SPOTS_COUNT; i++) {
            View spot = new View(getContext());
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // Spots take the message view's current text colour, so they follow the theme's text
            // colour.
            dot.setColor(messageView.getCurrentTextColor());
            spot.setBackground(dot);
            FrameLayout.LayoutParams spotParams = new FrameLayout.LayoutParams(spotSize, spotSize, Gravity.CENTER_VERTICAL);
            progress.addView(spot, spotParams);
            // Starts each spot one spot-width left of the track, so a spot waiting out its start
            // delay sits outside the visible track.
            spot.setTranslationX(-spotSize);

            // Each pass runs from just off the left edge (-spotSize) to the track width, just past
            // the right edge.
            ObjectAnimator animator = ObjectAnimator.ofFloat(spot, "translationX", -spotSize, progressWidth);
            animator.setDuration(DURATION);
            // The start delay applies only before the first pass. All animators share one
            // duration, so the stagger holds on every repeat.
            animator.setStartDelay(i * DELAY);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new HesitateInterpolator());
            animators[i] = animator;
        }
        setContentView(root);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each time the dialog is shown again, the spots restart from the left with their stagger.
        for (ObjectAnimator animator : animators) {
            animator.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling on stop keeps the animators from running while the dialog is hidden.
        for (ObjectAnimator animator : animators) {
            animator.cancel();
        }
    }
}
