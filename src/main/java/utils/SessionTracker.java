/*
 * Building one logs a single APP_OPEN analytics event whose item name is the simple class name of
 * the activity passed in; the object keeps no state.
 */
package utils;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Records the start of a session on the given screen.
 */
public class SessionTracker {

    public SessionTracker(Activity activity) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, activity.getClass().getSimpleName());
        FirebaseAnalytics.getInstance(activity).logEvent(FirebaseAnalytics.Event.APP_OPEN, bundle);
    }
}
