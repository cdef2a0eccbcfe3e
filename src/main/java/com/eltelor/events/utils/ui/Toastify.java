/*
 * Shows a message as a short toast on the given context.
 */
package com.eltelor.events.utils.ui;

import android.content.Context;
import android.widget.Toast;

public class Toastify {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
