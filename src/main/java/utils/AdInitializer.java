/*
 * A static flag, set only after MobileAds.initialize has run, makes every later initialize call in
 * the process return without touching the SDK.
 */
package utils;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;

/**
 * Initialises the mobile ads SDK once per process, before the first ad request.
 */
public class AdInitializer {

    private static boolean initialized = false;

    public static void initialize(Activity activity) {
        if (!initialized) {
            MobileAds.initialize(activity);
            initialized = true;
        }
    }
}
