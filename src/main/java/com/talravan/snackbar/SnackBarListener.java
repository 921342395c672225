package com.talravan.snackbar;

/**
 * Told when a message bar appears and when it goes away.
 */
public interface SnackBarListener {

    void onSnackBarStarted(Object object);

    /**
     * @param actionPressed whether the bar was closed by its action; always false, the bar has none
     */
    void onSnackBarFinished(Object object, boolean actionPressed);
}
