// Stand-in for the AwesomeDialog library's AwesomeDialogBuilder: a plain dialog with an icon in a coloured circle, title, message and one button.
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

@SuppressWarnings("unchecked")
public abstract class AwesomeDialogBuilder<T extends AwesomeDialogBuilder<T>> {

    protected final Context context;
    protected final Dialog dialog;
    protected final ImageView icon;
    protected final TextView title;
    protected final TextView message;
    protected final Button button;

    protected AwesomeDialogBuilder(Context context) {
        this.context = context;
        float dp = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * dp);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(Color.WHITE);

        icon = new ImageView(context);
        icon.setPadding(pad, pad, pad, pad);
        root.addView(icon, new LinearLayout.LayoutParams((int) (80 * dp), (int) (80 * dp)));

        title = new TextView(context);
        title.setTextSize(20);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(Color.BLACK);
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, pad, 0, pad / 2);
        root.addView(title);

        message = new TextView(context);
        message.setTextColor(Color.DKGRAY);
        message.setGravity(Gravity.CENTER);
        message.setVisibility(TextView.GONE);
        root.addView(message);

        button = new Button(context);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.topMargin = pad;
        root.addView(button, lp);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public T setTitle(CharSequence text) {
        title.setText(text);
        return (T) this;
    }

    public T setMessage(CharSequence text) {
        message.setText(text);
        message.setVisibility(TextView.VISIBLE);
        return (T) this;
    }

    public T setColoredCircle(int colorResId) {
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(context.getColor(colorResId));
        icon.setBackground(circle);
        return (T) this;
    }

    public T setDialogIconAndColor(int iconResId, int colorResId) {
        icon.setImageResource(iconResId);
        icon.setColorFilter(context.getColor(colorResId));
        return (T) this;
    }

    public T setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return (T) this;
    }

    protected void onButtonClick(final Closure closure) {
        button.setOnClickListener(v -> {
            if (closure != null) {
                closure.exec();
            }
            dialog.dismiss();
        });
    }

    public Dialog show() {
        dialog.show();
        return dialog;
    }
}
