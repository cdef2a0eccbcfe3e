/*
 * Keeps a bottom view clear of the soft keyboard by following window insets, and hides the
 * keyboard on request.
 */
package com.eltelor.events.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class KeyboardUtils {

    /**
     * Keeps bottomView above the soft keyboard: its bottom padding follows the keyboard's height,
     * and is none while the keyboard is hidden.
     */
    public KeyboardUtils(Activity activity, View bottomView) {
        // A listener on the decor view sees the whole window's insets, and it replaces any
        // listener already set on that view.
        ViewCompat.setOnApplyWindowInsetsListener(activity.getWindow().getDecorView(), (v, insets) -> {
            int keyboardHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
            // Only the bottom padding changes; the ime inset is 0 while the keyboard is hidden, so
            // a 300 px keyboard gives 300, then 0.
            bottomView.setPadding(bottomView.getPaddingLeft(), bottomView.getPaddingTop(),
                    bottomView.getPaddingRight(), keyboardHeight);
            return ViewCompat.onApplyWindowInsets(v, insets);
        });
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // With nothing focused, the decor view still supplies the window token the input
            // method manager needs.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
