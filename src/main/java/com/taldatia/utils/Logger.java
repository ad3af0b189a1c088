/*
 * Wraps toasts and Android log calls behind one debug switch. While the switch is false, every
 * method here returns without showing or logging anything.
 */
package com.taldatia.utils;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

/**
 * Custom Logger class for debug purpose.
 */

public class Logger {

    /**
     * A constant false, so all toast and log output below stays off until this is changed to true.
     */
    private static final boolean DEBUG_MODE = false;

    public static void tGreen(Context context, String toastTitle, String log) {
        // The colour string goes into a font tag, which the four-argument t renders through
        // Html.fromHtml.
        t(context, toastTitle, log, "#8BC34A");
    }

    public static void tRed(Context context, String toastTitle, String log) {
        t(context, toastTitle, log, "#F44336");
    }

    public static void t(Context context, String toastTitle, String log) {
        if (DEBUG_MODE) {
            Toast.makeText(context, String.format("%s: %s", toastTitle, log), Toast.LENGTH_LONG).show();
        }
    }

    public static void t(Context context, String toastTitle, String log, String textColor) {
        if (DEBUG_MODE) {
            Toast.makeText(context, Html.fromHtml(String.format("<font color=\"%s\">%s: %s</font>",
                    textColor, toastTitle, log)), Toast.LENGTH_LONG).show();
        }
    }

    public static void d(String tag, String log) {
        if (DEBUG_MODE) {
            Log.d(tag, log);
        }
    }

    public static void e(String tag, String log) {
        if (DEBUG_MODE) {
            Log.e(tag, log);
        }
    }

}
