package net.grandcentrix.iqairatem.util

/**
 * Logs a throwable with its stack trace; anything else is logged as its text.
 */
fun printStacktrace(value: Any) {
    if (value is Throwable) {
        Log.e(android.util.Log.getStackTraceString(value))
    } else {
        Log.e(value.toString())
    }
}
