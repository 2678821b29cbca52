/*
 * Shows short toasts from a resource id or a text, optionally at a given gravity.
 */
package com.core.lib.utils.main;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示。
 */
public class UIHelper {

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /** gravity 如 Gravity.BOTTOM */
    public static void showToast(Context context, String msg, int gravity) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        // Keeps the default vertical offset and sets the horizontal one to 0, so a bottom toast
        // keeps its usual distance from the edge.
        toast.setGravity(gravity, 0, toast.getYOffset());
        toast.show();
    }
}
