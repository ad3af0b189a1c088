package com.taldatia.utils;

import android.content.Context;

/**
 * Custom Logger class for debug purpose.
 */

public class Logger {

    private static final boolean DEBUG_MODE = false;

    public static void tGreen(Context context, String toastTitle, String log) {
        t(context, toastTitle, log, "#8BC34A");
    }

    public static void tRed(Context context, String toastTitle, String log) {
        t(context, toastTitle, log, "#F44336");
    }

    public static void t(Context context, String toastTitle, String log) {
    }

    public static void t(Context context, String toastTitle, String log, String textColor) {
    }

    public static void d(String tag, String log) {
    }

    public static void e(String tag, String log) {
    }

}
