// Stand-in for the AwesomeDialog library's AwesomeSuccessDialog: a success dialog with a positive button.
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.content.Context;

import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

public class AwesomeSuccessDialog extends AwesomeDialogBuilder<AwesomeSuccessDialog> {

    public AwesomeSuccessDialog(Context context) {
        super(context);
        onButtonClick(null);
    }

    public AwesomeSuccessDialog setPositiveButtonText(String text) {
        button.setText(text);
        return this;
    }

    public AwesomeSuccessDialog setPositiveButtonbackgroundColor(int colorResId) {
        button.setBackgroundColor(context.getColor(colorResId));
        return this;
    }

    public AwesomeSuccessDialog setPositiveButtonTextColor(int colorResId) {
        button.setTextColor(context.getColor(colorResId));
        return this;
    }

    public AwesomeSuccessDialog setPositiveButtonClick(Closure closure) {
        onButtonClick(closure);
        return this;
    }
}
