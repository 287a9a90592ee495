/*
 * log and logWithTag write debug lines, and String.valueOf turns a null message into the text
 * null. logError writes the error with its stack to Logcat, then sets the Crashlytics custom keys
 * before recordException so they go with that report.
 */
package utils;

import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Arrays;

/**
 * Writes to Logcat, and reports handled exceptions to Crashlytics with the keys that the catch
 * blocks of MainActivity and NotificationService set.
 */
public class AppLogger {

    private static final String TAG = "Antidelete";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void logWithTag(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void logError(String name, String screen, Exception e) {
        Log.e(TAG, name + " in " + screen, e);
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCustomKey("exception_type", "CustomException");
        crashlytics.setCustomKey("exception_name", name);
        crashlytics.setCustomKey("exception_screen_name", screen);
        // The message key is written only when the exception has a message.
        if (e.getMessage() != null)
            crashlytics.setCustomKey("exception_message", e.getMessage());
        crashlytics.setCustomKey("exception_stacktrace", Arrays.toString(e.getStackTrace()));
        crashlytics.recordException(e);
    }
}
