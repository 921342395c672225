/*
 * Builds a themed message dialog from one fixed layout. The message goes into a text view, an
 * optional caller view goes into a frame between the message and the buttons, and each of the two
 * buttons gets a label and a click handler. A click dismisses the dialog before the matching
 * listener method runs, so the listener sees the dialog already closed.
 */
package com.quavoza;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A message dialog that holds a caller's view between the message and two buttons.
 */
public class DialogUtils {

    public interface DialogListener {
        void onPositiveButton();

        void onNegativeButton();
    }

    /**
     * Builds (does not show) the dialog. Either button closes it and then tells the listener.
     */
    public static Dialog createCustomDialog(Context context, String message, View rootView, String negativeLabel,
                                            String positiveLabel, boolean cancelable, final DialogListener listener) {
        // The layout must contain tv_message, dialog_content, btn_negative and btn_positive. If
        // any is missing, its lookup returns null and the cast call on it fails.
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_message_layout);
        dialog.setCancelable(cancelable);

        ((TextView) dialog.findViewById(R.id.tv_message)).setText(message);
        // A null rootView leaves the content frame empty. A view that already has a parent is
        // refused by addView.
        if (rootView != null) {
            ((FrameLayout) dialog.findViewById(R.id.dialog_content)).addView(rootView);
        }

        Button negative = (Button) dialog.findViewById(R.id.btn_negative);
        negative.setText(negativeLabel);
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs whether or not a listener was given, so with a null listener the
                // buttons still close the dialog.
                dialog.dismiss();
                if (listener != null) {
                    listener.onNegativeButton();
                }
            }
        });

        Button positive = (Button) dialog.findViewById(R.id.btn_positive);
        positive.setText(positiveLabel);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onPositiveButton();
                }
            }
        });
        return dialog;
    }
}
