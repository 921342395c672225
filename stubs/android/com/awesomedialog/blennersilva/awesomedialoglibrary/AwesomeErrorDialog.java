// Stand-in for the AwesomeDialog library's AwesomeErrorDialog: an error dialog with one button.
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.content.Context;

import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

public class AwesomeErrorDialog extends AwesomeDialogBuilder<AwesomeErrorDialog> {

    public AwesomeErrorDialog(Context context) {
        super(context);
        onButtonClick(null);
    }

    public AwesomeErrorDialog setButtonText(String text) {
        button.setText(text);
        return this;
    }

    public AwesomeErrorDialog setButtonBackgroundColor(int colorResId) {
        button.setBackgroundColor(context.getColor(colorResId));
        return this;
    }

    public AwesomeErrorDialog setErrorButtonClick(Closure closure) {
        onButtonClick(closure);
        return this;
    }
}
