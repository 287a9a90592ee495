/*
 * Base for the Robolectric tests. It resets the static ad state, seeds the message store, launches
 * MainActivity and reads the list. Tests call keep before launch, because the activity reads the
 * store when it starts.
 */
package in.galsatra.antidelete;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.rewarded.RewardedAd;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import in.galsatra.antidelete.activities.MainActivity;
import models.DeletedMessage;
import utils.AdConfig;
import utils.MessageStore;

/** Starts the app's screens in Robolectric as the launcher and the list start them. */
public abstract class AppTestCase {

    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Static fields outlive a single test in the same JVM, so they are reset here. With the
     * RewardedAd flags cleared, a premium video grants no reward, as premiumVideo shows.
     */
    @Before
    public void resetProcessState() {
        AdConfig.isAdFree = false;
        AdConfig.interstitialShown = false;
        AdConfig.adCounter = 0;
        RewardedAd.loadError = null;
        RewardedAd.grantsReward = false;
    }

    void keep(DeletedMessage... messages) {
        MessageStore.saveMessages(context, new ArrayList<>(Arrays.asList(messages)));
    }

    DeletedMessage message(String sender, String text) {
        // The fixed time falls on a past day, so the list shows its date rather than a clock time.
        return new DeletedMessage("com.whatsapp", sender, text, "01/02/2024 10:30 AM", null, null);
    }

    MainActivity launch(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    MainActivity launch() {
        return launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Lets the main looper and the list filter's background thread finish their work. */
    void settle() {
        // Twenty rounds of idling with 5 ms sleeps, about 100 ms, give results posted from other
        // threads time to arrive and run.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException ignored) {
            }
        }
    }

    RecyclerView list(MainActivity activity) {
        return activity.findViewById(R.id.recyclerview);
    }

    /** Waits for the list filter's background thread, then checks how many rows the list shows. */
    void assertRows(MainActivity activity, int expected) {
        int tries = 0;
        // Retries up to 50 settles, about five seconds, and stops early once the count matches; on
        // a timeout the final assert reports both counts.
        do
            settle();
        while (list(activity).getAdapter().getItemCount() != expected && ++tries < 50);
        assertEquals(expected, list(activity).getAdapter().getItemCount());
    }

    String rowText(MainActivity activity, int row, int id) {
        // row is a child index among the laid-out rows, so it matches the adapter position only
        // while the list is scrolled to its top.
        return ((TextView) list(activity).getChildAt(row).findViewById(id)).getText().toString();
    }
}
