/*
 * Drives MainActivity in Robolectric and checks what it shows and does: views, toasts, dialogs,
 * started intents, and the preference files Notification_DATA, Setting_config and
 * example.antidelete_preferences. Each test seeds the message store before launch, and the base
 * class resets the static ad state first. Interstitials are counted from log entries under the
 * InterstitialAd tag.
 */
package in.galsatra.antidelete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import in.galsatra.antidelete.activities.AboutActivity;
import in.galsatra.antidelete.activities.HelpActivity;
import in.galsatra.antidelete.activities.MainActivity;
import in.galsatra.antidelete.activities.SettingActivity;
import in.galsatra.antidelete.services.NotificationService;
import models.DeletedMessage;
import utils.AdConfig;
import utils.MessageStore;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestCase {

    /**
     * Lists NotificationService as an enabled notification listener in the secure settings, so the
     * activity then treats listener access as granted.
     */
    void grantNotificationAccess() {
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                new android.content.ComponentName(context, NotificationService.class).flattenToString());
    }

    /**
     * Each log entry under this tag counts as one interstitial shown, and the count adds up over
     * the whole test.
     */
    int interstitialsShown() {
        return ShadowLog.getLogsForTag("InterstitialAd").size();
    }

    private Menu drawerMenu(MainActivity activity) {
        return ((NavigationView) activity.findViewById(R.id.navigation)).getMenu();
    }

    private SearchView searchView(MainActivity activity) {
        // The search field is the action view of the toolbar's search item, not a view in the
        // layout, so it is reached through the toolbar menu.
        return (SearchView) ((Toolbar) activity.findViewById(R.id.toolbarnew)).getMenu().findItem(R.id.action_search).getActionView();
    }

    private AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void startShowsMainScreen() {
        MainActivity activity = launch();
        TextView status = activity.findViewById(R.id.statustxt);
        System.out.println("Main screen up, status text: " + status.getText());
        assertEquals("Service not running.", status.getText().toString());
        assertFalse(((Switch) activity.findViewById(R.id.service_switch)).isChecked());
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.anchoredAdContainer)).getChildCount());
        assertEquals(NotificationService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(FirebaseRemoteConfig.getInstance().getString("help_page_url").endsWith("/help"));
    }

    @Test
    public void serviceSwitch() {
        MainActivity activity = launch();
        Switch serviceSwitch = activity.findViewById(R.id.service_switch);
        TextView status = activity.findViewById(R.id.statustxt);
        // Without access the click is refused: the switch stays off, and a permission dialog
        // appears whose positive button opens the notification listener settings.
        serviceSwitch.performClick();
        assertFalse(serviceSwitch.isChecked());
        assertEquals("Permission Needed", shadowOf(latestDialog()).getTitle().toString());
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        // Once access is listed, the same click turns the service on and records service_status in
        // Notification_DATA.
        grantNotificationAccess();
        serviceSwitch.performClick();
        assertEquals("Service running.", status.getText().toString());
        // Each boolean is read with the opposite default, so a key that was never written fails
        // rather than passing by chance.
        assertTrue(context.getSharedPreferences("Notification_DATA", Context.MODE_PRIVATE).getBoolean("service_status", false));
        // After one second of looper time, exactly one interstitial has been shown for turning the
        // service on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, interstitialsShown());

        serviceSwitch.performClick();
        assertEquals("Service not running.", status.getText().toString());
        assertFalse(context.getSharedPreferences("Notification_DATA", Context.MODE_PRIVATE).getBoolean("service_status", true));
    }

    @Test
    public void messageListNewestFirst() {
        // Formatted like the stored times, so Bob's message falls on today's day and the list
        // shows a clock time for it.
        String today = new SimpleDateFormat("dd/MM/yyyy hh:mm a").format(new Date());
        DeletedMessage deleted = message("Ann", "hi");
        deleted.type = "DELETE";
        // Saved in the order Ann, blank sender, Bob. The blank-sender entry should vanish, leaving
        // two rows with Bob, the last saved, on top.
        keep(deleted, message(" ", "no sender"), new DeletedMessage("com.whatsapp", "Bob", "fixed", today, "EDIT", "typo"));
        MainActivity activity = launch();

        assertRows(activity, 2);
        assertEquals("Bob", rowText(activity, 0, R.id.sender));
        assertEquals("fixed", rowText(activity, 0, R.id.message));
        assertEquals("Edited", rowText(activity, 0, R.id.msgType));
        // Today's message shows only hh:mm a, while Ann's past-day message shows only its
        // dd/MM/yyyy part.
        assertTrue(rowText(activity, 0, R.id.time).matches("\\d\\d:\\d\\d [AP]M"));
        assertEquals("Deleted", rowText(activity, 1, R.id.msgType));
        assertEquals("01/02/2024", rowText(activity, 1, R.id.time));
        assertNotNull(((ImageView) list(activity).getChildAt(1).findViewById(R.id.senderImg)).getDrawable());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.info).getVisibility());
        // The store itself now holds two entries, so launch removed the blank-sender message from
        // storage rather than just hiding it.
        assertEquals(2, MessageStore.getMessages(context).size());
    }

    @Test
    public void searchFiltersBySenderTextAndOriginalText() {
        keep(message("Ann", "hi"), new DeletedMessage("com.whatsapp", "Bob", "fixed", "", "EDIT", "Typo"), message("Cy", "hello ann"), message("Dee", null));
        MainActivity activity = launch();
        SearchView search = searchView(activity);
        Menu toolbarMenu = ((Toolbar) activity.findViewById(R.id.toolbarnew)).getMenu();

        search.setIconified(false);
        // Expanding the search hides the toolbar's settings button until the search is collapsed
        // again.
        assertFalse(toolbarMenu.findItem(R.id.settingbtn).isVisible());
        search.setQuery("ANN", false);
        // ANN matches Ann by sender and Cy by text, ignoring case, so two of the four rows remain,
        // and Dee's null text must not break the filter.
        assertRows(activity, 2);
        search.setQuery("typo", false);
        // typo matches only Bob, through the original text of his edit.
        assertRows(activity, 1);

        search.setQuery("", false);
        search.setIconified(true);
        assertTrue(toolbarMenu.findItem(R.id.settingbtn).isVisible());
    }

    @Test
    public void pullToRefreshReloads() throws Exception {
        keep(message("Ann", "hi"));
        MainActivity activity = launch();
        // The store is rewritten after launch, so two rows can only come from a reload.
        keep(message("Ann", "hi"), message("Bob", "new"));

        // The refresh listener sits in a private field of SwipeRefreshLayout; it is read by
        // reflection and called directly instead of swiping.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swiperefresh))).onRefresh();
        assertRows(activity, 2);
        assertEquals("Bob", rowText(activity, 0, R.id.sender));
    }

    @Test
    public void launchFromAlertFiltersUntilBack() {
        keep(message("Ann", "hi"), message("Bob", "yo"));
        // The Sender extra limits the list to Ann's messages and raises a toast saying the list is
        // filtered.
        MainActivity activity = launch(new Intent(context, MainActivity.class).putExtra("Sender", "Ann"));

        assertEquals("Only showing filtered messages", ShadowToast.getTextOfLatestToast());
        assertRows(activity, 1);
        // The first back press drops the filter and brings back both rows instead of closing the
        // screen.
        activity.onBackPressed();
        assertRows(activity, 2);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backClosesDrawerThenSearchThenAsksToExit() {
        MainActivity activity = launch();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // Robolectric does not draw, and drawing is what slides the drawer shut.
        for (int i = 0; i < 30; i++) {
            // Thirty steps of 20 ms give 600 ms of looper time, and computeScroll moves the
            // drawer's slide one step each time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        SearchView search = searchView(activity);
        search.setIconified(false);
        // With the drawer shut, back collapses an expanded search view next.
        activity.onBackPressed();
        assertTrue(search.isIconified());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Only once the drawer and search are closed does back open the Confirm dialog, which
        // carries one ad view in exitAdContainer.
        activity.onBackPressed();
        AlertDialog exit = latestDialog();
        assertEquals("Confirm", shadowOf(exit).getTitle().toString());
        assertEquals(1, ((LinearLayout) exit.findViewById(R.id.exitAdContainer)).getChildCount());
        // The negative button keeps the activity running; the positive button on a second dialog
        // finishes it.
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerItems() {
        MainActivity activity = launch();
        Menu menu = drawerMenu(activity);
        // Each getNextStartedActivity call takes the next queued intent, so the items are checked
        // one after another.
        menu.performIdentifierAction(R.id.helpmenu, 0);
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // The intent is fed into a real HelpActivity to check that its WebView, the first child of
        // the content view, loaded the remote config address.
        HelpActivity helpPage = Robolectric.buildActivity(HelpActivity.class, help).setup().get();
        WebView page = (WebView) ((ViewGroup) helpPage.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://sites.google.com/view/in-example-antidelete/help", shadowOf(page).getLastLoadedUrl());
        menu.performIdentifierAction(R.id.sharemenu, 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Antidelete"));
        menu.performIdentifierAction(R.id.aboutmenu, 0);
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity aboutPage = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        TextView aboutText = (TextView) ((ViewGroup) aboutPage.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(aboutText.getText().toString().startsWith("Antidelete\n\nKeeps the WhatsApp messages"));
        menu.performIdentifierAction(R.id.directmessage, 0);
        // This store intent is started while activity checking is still off, so it needs no
        // matching activity.
        assertEquals("market://details?id=in.example.directmessage", shadowOf(activity).getNextStartedActivity().getDataString());

        String web = "http://play.google.com/store/apps/details?id=in.example.antideleteforig";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web address gets a resolving activity, and checkActivities makes any intent
        // that resolves to nothing fail to start, so this item ends up starting the web address.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        menu.performIdentifierAction(R.id.antideleteig, 0);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());

        menu.performIdentifierAction(R.id.premium, 0);
        assertEquals("Unlock Premium", shadowOf(latestDialog()).getTitle().toString());
    }

    /**
     * Opens the premium dialog, accepts it and settles, so the result shows up as a toast and in
     * Setting_config.
     */
    private void watchPremiumVideo(MainActivity activity) {
        drawerMenu(activity).performIdentifierAction(R.id.premium, 0);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void premiumVideo() {
        MainActivity activity = launch();
        // With the default RewardedAd state the video grants no reward: a warning toast appears
        // and the day is not ad-free.
        watchPremiumVideo(activity);
        assertEquals("Don't close the video in between", ShadowToast.getTextOfLatestToast());
        assertFalse(AdConfig.isAdFree);

        // A load error with code 3 brings the failure toast instead.
        RewardedAd.loadError = new LoadAdError(3, "No fill");
        watchPremiumVideo(activity);
        assertEquals("Failed to load", ShadowToast.getTextOfLatestToast());

        RewardedAd.loadError = null;
        // A granted reward stores today's day of the month as premium_status (14 on the 14th) and
        // turns isAdFree on for the process.
        RewardedAd.grantsReward = true;
        watchPremiumVideo(activity);
        assertTrue(ShadowToast.showedToast("Congratulations! Ads are removed for today."));
        int today = Integer.parseInt(new SimpleDateFormat("dd").format(new Date()));
        assertEquals(today, context.getSharedPreferences("Setting_config", Context.MODE_PRIVATE).getInt("premium_status", -1));
        assertTrue(AdConfig.isAdFree);
    }

    @Test
    public void settingButtonOpensSettings() {
        MainActivity activity = launch();
        // The settings button lives in the toolbar menu, so it is clicked through the shadow
        // rather than as a view.
        shadowOf(activity).clickMenuItem(R.id.settingbtn);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), opened.getComponent().getClassName());

        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, opened).setup().get();
        Switch alert = settings.findViewById(R.id.alert_switch);
        // With nothing stored, the alert starts on. Each click writes false, and the reads default
        // to true, so only a written false passes.
        assertTrue(alert.isChecked());
        alert.performClick();
        assertFalse(context.getSharedPreferences("example.antidelete_preferences", Context.MODE_PRIVATE).getBoolean("notification_alert", true));
        ((Switch) settings.findViewById(R.id.sound_switch)).performClick();
        assertFalse(context.getSharedPreferences("example.antidelete_preferences", Context.MODE_PRIVATE).getBoolean("notification_sound", true));
    }

    @Test
    public void adsBannerInterstitialsAndEveryThirdOpen() {
        grantNotificationAccess();
        // commit writes before launch, so the activity starts with the service already on and
        // access granted.
        context.getSharedPreferences("Notification_DATA", Context.MODE_PRIVATE).edit().putBoolean("service_status", true).commit();
        keep(message("Ann", "hi"));
        MainActivity activity = launch();
        LinearLayout banner = activity.findViewById(R.id.anchoredAdContainer);
        // A layout pass is requested and settled first; the container then holds a single view
        // reading Ad.
        banner.requestLayout();
        settle();
        assertEquals(1, banner.getChildCount());
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());

        // After two seconds of looper time, the launch interstitial has been shown once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, interstitialsShown());
        // Three opens take AdConfig.adCounter through 1, 2 and 3, and the third brings a second
        // interstitial.
        for (int i = 0; i < 3; i++)
            list(activity).getChildAt(0).performClick();
        assertEquals(2, interstitialsShown());
    }

    @Test
    public void noAdsOnTheAdFreeDay() {
        int today = Integer.parseInt(new SimpleDateFormat("dd").format(new Date()));
        // today % 28 + 1 always differs from today: the 28th stores 1 and the 5th stores 6. So
        // this stored day is not today, and ads still show.
        context.getSharedPreferences("Setting_config", Context.MODE_PRIVATE).edit().putInt("premium_status", today % 28 + 1).commit();
        assertEquals(1, ((LinearLayout) launch().findViewById(R.id.anchoredAdContainer)).getChildCount());

        // Storing today's day makes this launch ad-free: no banner, no interstitial after three
        // opens, and the premium item only says the day is already ad-free.
        context.getSharedPreferences("Setting_config", Context.MODE_PRIVATE).edit().putInt("premium_status", today).commit();
        keep(message("Ann", "hi"));
        MainActivity activity = launch();
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.anchoredAdContainer)).getChildCount());
        for (int i = 0; i < 3; i++)
            list(activity).getChildAt(0).performClick();
        drawerMenu(activity).performIdentifierAction(R.id.premium, 0);
        assertEquals("Already ad-free", ShadowToast.getTextOfLatestToast());
        assertEquals(0, interstitialsShown());
    }
}
