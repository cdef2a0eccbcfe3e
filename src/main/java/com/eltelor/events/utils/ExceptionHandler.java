/*
 * Turns a failed request into a dialog that names the failure and passes the operator's Retry or
 * Cancel to a ResultCallback.
 */
package com.eltelor.events.utils;

import android.app.Activity;
import android.app.AlertDialog;

import java.io.IOException;
import java.net.SocketTimeoutException;

public class ExceptionHandler {
    /**
     * Codes passed to ResultCallback.onResult: RETRY for the positive button, CANCEL for the
     * negative one.
     */
    public static final int RETRY = 1;
    public static final int CANCEL = 2;

    public interface ResultCallback {
        void onResult(int result);
    }

    /**
     * Says what failed and hands the operator's choice, RETRY or CANCEL, to the callback.
     */
    public static void handleException(Activity activity, Throwable e, ResultCallback callback) {
        String message;
        // SocketTimeoutException is itself an IOException, so it must be tested first, or a
        // timeout would read as no connection.
        if (e instanceof SocketTimeoutException) {
            message = "The server took too long to answer.";
        } else if (e instanceof IOException) {
            message = "No connection to the server.";
        } else {
            message = e.getMessage();
        }
        new AlertDialog.Builder(activity)
                .setTitle("Something went wrong")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Retry", (dialog, which) -> callback.onResult(RETRY))
                .setNegativeButton("Cancel", (dialog, which) -> callback.onResult(CANCEL))
                .show();
    }
}
