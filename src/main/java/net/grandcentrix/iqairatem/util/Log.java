package net.grandcentrix.iqairatem.util;

/**
 * The app's log: every message goes to the Android log under one tag.
 */
public final class Log {

    private static final String TAG = "PurifierApp";

    private Log() {
    }

    public static void i(String message) {
        android.util.Log.i(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        android.util.Log.e(TAG, String.valueOf(message));
    }
}
