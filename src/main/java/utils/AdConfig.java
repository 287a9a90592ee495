package utils;

/**
 * Ad state shared by all screens for the life of the process.
 */
public class AdConfig {

    /** True on the day a rewarded video was watched; set by MainActivity.checkAdFreeStatus. */
    public static boolean isAdFree = false;
    /** Set once the per-process interstitial of MainActivity has been asked for. */
    public static boolean interstitialShown = false;
    /** Opened messages, counted across adapters; every third may show an interstitial. */
    public static int adCounter = 0;
}
