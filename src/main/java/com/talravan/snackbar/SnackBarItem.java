/*
 * Shows a short-lived message bar. The Builder collects the activity, text, optional colours and
 * text style, a tag object and a listener. Its show() builds a SnackBarItem, which inflates the
 * bar, adds it at the bottom of the activity's content frame and schedules its removal on a
 * main-thread handler. The listener hears onSnackBarStarted right after the bar is added and
 * onSnackBarFinished, with actionPressed false, when it is removed. Each show() adds a separate
 * bar and removes no earlier one, so bars shown close together overlap at the bottom.
 */
package com.talravan.snackbar;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A message bar laid over the bottom of an activity's content for snackbar_duration_length ms.
 */
public class SnackBarItem {

    /**
     * Shared by all bars. Posting to the main looper makes removal run on the UI thread that owns
     * the content view.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private final Activity activity;
    private final String message;
    private final Object object;
    private final int messageColorResId;
    private final int backgroundColorResId;
    private final int messageTextAppearance;
    private final SnackBarListener listener;

    /**
     * Copies the builder's values once, so later changes to the builder do not affect a bar
     * already built.
     */
    private SnackBarItem(Builder builder) {
        activity = builder.activity;
        message = builder.message;
        object = builder.object;
        messageColorResId = builder.messageColorResId;
        backgroundColorResId = builder.backgroundColorResId;
        messageTextAppearance = builder.messageTextAppearance;
        listener = builder.listener;
    }

    private void show() {
        // android.R.id.content is the activity's content frame. Inflating with it as parent but
        // attachToRoot false gives the bar fitting layout params without adding it yet.
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        final View bar = activity.getLayoutInflater().inflate(R.layout.snack_bar, content, false);
        TextView messageView = (TextView) bar.findViewById(R.id.message);
        messageView.setText(message);
        // Zero means unset for the style and both colours, since the builder fields default to 0.
        // The text appearance is applied before the colour, so an explicit colour overrides the
        // style's colour.
        if (messageTextAppearance != 0) {
            messageView.setTextAppearance(activity, messageTextAppearance);
        }
        if (messageColorResId != 0) {
            messageView.setTextColor(activity.getResources().getColor(messageColorResId));
        }
        if (backgroundColorResId != 0) {
            bar.setBackgroundColor(activity.getResources().getColor(backgroundColorResId));
        }
        // MATCH_PARENT width with Gravity.BOTTOM pins the bar across the foot of the frame, drawn
        // over whatever is already there.
        content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        if (listener != null) {
            listener.onSnackBarStarted(object);
        }
        // The delay is read from resources on each show. The runnable keeps the content view and
        // bar until it runs, then removes the bar whatever the activity's state is by then.
        HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                content.removeView(bar);
                if (listener != null) {
                    listener.onSnackBarFinished(object, false);
                }
            }
        }, activity.getResources().getInteger(R.integer.snackbar_duration_length));
    }

    /**
     * Setters return this for chaining. Fields left unset stay null or 0, which show() treats as
     * no text, no tag, no listener and default styling.
     */
    public static class Builder {
        private final Activity activity;
        private String message;
        private Object object;
        private int messageColorResId;
        private int backgroundColorResId;
        private int messageTextAppearance;
        private SnackBarListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Handed back to the listener.
         */
        public Builder setObject(Object object) {
            this.object = object;
            return this;
        }

        public Builder setSnackBarMessageColorResource(int colorResId) {
            this.messageColorResId = colorResId;
            return this;
        }

        public Builder setSnackBarBackgroundColorResource(int colorResId) {
            this.backgroundColorResId = colorResId;
            return this;
        }

        public Builder setMessageTextAppearance(int styleResId) {
            this.messageTextAppearance = styleResId;
            return this;
        }

        public Builder setSnackBarListener(SnackBarListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Each call builds a new item from the builder's current values, so one builder can show
         * the same bar more than once.
         */
        public void show() {
            new SnackBarItem(this).show();
        }
    }
}
