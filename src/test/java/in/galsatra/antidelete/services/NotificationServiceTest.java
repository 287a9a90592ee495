/*
 * Drives NotificationService under Robolectric with hand-built StatusBarNotifications and checks
 * what it keeps in MessageStore and which alerts it posts. Each test switches the service_status
 * preference on, binds a fresh service and connects it before anything is posted. The tests then
 * post successive snapshots of one chat. A loud snapshot carries the chat's latest messages. A
 * later snapshot on a silent channel, whose last_row_id falls or whose last text changes, is
 * expected to raise a delete or edit alert. Shadows of NotificationManager and AlarmManager expose
 * what the service posted and scheduled.
 */
package in.galsatra.antidelete.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationListenerService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import models.DeletedMessage;
import utils.MessageStore;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    /**
     * The application context is shared by the service and the test, so preferences written here
     * and MessageStore contents are seen by both.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
    private NotificationService service;

    @Before
    public void bindService() {
        // commit writes synchronously, unlike apply, so the flag is stored before the service is
        // built and handles its first post.
        context.getSharedPreferences("Notification_DATA", Context.MODE_PRIVATE).edit().putBoolean("service_status", true).commit();
        // The SERVICE_INTERFACE intent is the one the system binds listeners with.
        // onListenerConnected is called by hand, and rebindAlarmAndStartCommand expects the rebind
        // alarm to exist after this setup alone.
        service = Robolectric.buildService(NotificationService.class, new Intent(NotificationListenerService.SERVICE_INTERFACE)).create().bind().get();
        service.onListenerConnected();
    }

    /** Posts a WhatsApp notification as it shows the chat's last messages. */
    private StatusBarNotification post(String pkg, String channel, String title, String shortcut, long rowId, String... texts) {
        // The content text is the last entry, so texts must hold at least one string; an empty
        // array throws ArrayIndexOutOfBoundsException.
        Notification notification = new Notification.Builder(context, channel).setContentTitle(title)
                .setContentText(texts[texts.length - 1]).setShortcutId(shortcut).build();
        Bundle[] messages = new Bundle[texts.length];
        for (int i = 0; i < texts.length; i++) {
            messages[i] = new Bundle();
            messages[i].putString("text", texts[i]);
        }
        // Each message is a Bundle with a "text" key in EXTRA_MESSAGES, and last_row_id is a plain
        // long extra beside them.
        notification.extras.putParcelableArray(Notification.EXTRA_MESSAGES, messages);
        notification.extras.putLong("last_row_id", rowId);
        // The shortcut doubles as the tag, pkg as both package and op package, with id 1, uid 0
        // and post time 0 for the current user.
        StatusBarNotification sbn = new StatusBarNotification(pkg, pkg, 1, shortcut, 0, 0, notification, Process.myUserHandle(), null, 0);
        service.onNotificationPosted(sbn);
        return sbn;
    }

    private void chat(String... texts) {
        // The row id equals the number of texts: chat("hi", "see you") reports row 2, as if the
        // history grows by one row per message.
        post("com.whatsapp", "individual_chat_defaults_3", "Ann (2 messages)", "ann@s.whatsapp.net", texts.length, texts);
    }

    /**
     * The caller picks the row id, so a drop can be staged: quietChat(1, "hi") after a chat at row
     * 2 looks like a removed message.
     */
    private void quietChat(long rowId, String... texts) {
        post("com.whatsapp", "silent_notifications_7", "Ann (2 messages)", "ann@s.whatsapp.net", rowId, texts);
    }

    private List<Notification> alerts() {
        return shadowOf(notificationManager).getAllNotifications();
    }

    /**
     * Expects one entry per new last message, "hi" then "see you". The sender loses its "(2
     * messages)" suffix, a plain message has a null type, and no alert is posted.
     */
    @Test
    public void keepsWhatsAppMessage() {
        chat("hi");
        chat("hi", "see you");

        List<DeletedMessage> kept = MessageStore.getMessages(context);
        assertEquals(2, kept.size());
        DeletedMessage last = kept.get(1);
        assertEquals("com.whatsapp", last.packageName);
        assertEquals("Ann", last.sender);
        assertEquals("see you", last.text);
        assertNull(last.type);
        assertTrue(last.time.matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d .+"));
        assertTrue(alerts().isEmpty());
    }

    /**
     * Expects nothing stored for another app, summary and backup titles, or a voip call on
     * com.whatsapp.w4b. A repeat of the same last text is also skipped. The same text in Bob's
     * chat counts, giving 2, and nothing is stored after service_status turns false.
     */
    @Test
    public void ignoresOtherAppsSystemNotificationsRepeatsAndSwitchedOff() {
        post("org.telegram.messenger", "chats", "Bob", "bob", 1, "from elsewhere");
        post("com.whatsapp", "group_chat_defaults", "WhatsApp", "wa", 1, "3 messages from 2 chats");
        post("com.whatsapp", "other", "Backup in progress", "backup", 1, "50%");
        post("com.whatsapp.w4b", "voip", "Incoming voice call", "call", 1, "Calling");
        chat("hi");
        chat("hi");
        post("com.whatsapp", "individual_chat_defaults_3", "Bob", "bob@s.whatsapp.net", 1, "hi");
        assertEquals(2, MessageStore.getMessages(context).size());
        assertEquals("Bob", MessageStore.getMessages(context).get(1).sender);

        context.getSharedPreferences("Notification_DATA", Context.MODE_PRIVATE).edit().putBoolean("service_status", false).commit();
        chat("hi", "while off");
        assertEquals(2, MessageStore.getMessages(context).size());
    }

    /**
     * Seeds 100 entries, then "hi" and "secret" make 102, and the repeat adds none. The row drop
     * to 1 adds no entry either: entry 101 ("secret") is marked DELETE in place. The alert's
     * content intent carries Sender and SearchKey for the app to open.
     */
    @Test
    public void deleteAlert() {
        ArrayList<DeletedMessage> older = new ArrayList<>();
        for (int i = 0; i < 100; i++)
            older.add(new DeletedMessage("com.whatsapp", "Bob", "old " + i, "", null, null));
        MessageStore.saveMessages(context, older);
        chat("hi");
        chat("hi", "secret");
        chat("hi", "secret");
        quietChat(1, "hi");

        Notification alert = alerts().get(0);
        assertEquals("Ann deleted a message!", alert.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("[secret] This message was deleted by Ann. Click to check more.", alert.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Antidelete", alert.getChannelId());
        assertEquals(Notification.GROUP_ALERT_ALL, alert.getGroupAlertBehavior());
        Intent opens = shadowOf(alert.contentIntent).getSavedIntent();
        assertEquals("Ann", opens.getStringExtra("Sender"));
        assertEquals("secret", opens.getStringExtra("SearchKey"));
        assertEquals(102, MessageStore.getMessages(context).size());
        assertEquals("DELETE", MessageStore.getMessages(context).get(101).type);
    }

    /**
     * Rows stay at 2 while the last text changes from "typo" to "fixed". That appends a third
     * entry of type EDIT that keeps the old text as originalText.
     */
    @Test
    public void editAlert() {
        chat("hi");
        chat("hi", "typo");
        quietChat(2, "hi", "fixed");

        assertEquals("Ann edited a message!", alerts().get(0).extras.getString(Notification.EXTRA_TITLE));
        DeletedMessage edit = MessageStore.getMessages(context).get(2);
        assertEquals("fixed", edit.text);
        assertEquals("EDIT", edit.type);
        assertEquals("typo", edit.originalText);
    }

    /**
     * After the chat's notification is removed, the same drop to row 1 raises no alert, so removal
     * is expected to clear the chat's remembered snapshot.
     */
    @Test
    public void removedNotificationClearsChatState() {
        chat("hi", "secret");
        service.onNotificationRemoved(post("com.whatsapp", "individual_chat_defaults_3", "Ann", "ann@s.whatsapp.net", 2, "hi", "secret"));
        quietChat(1, "hi");
        assertTrue(alerts().isEmpty());
    }

    /**
     * Expects a repeating 60 000 ms alarm carrying REBIND_ACTION. Handling it requests one rebind.
     * The flag is set back to true before chatting, yet no alert comes, so the service is expected
     * to keep the value it read while handling the start command. The finally block matters
     * because the remote config instance is static and shared by all tests.
     */
    @Test
    public void rebindAlarmAndStartCommand() {
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(context.getSystemService(android.app.AlarmManager.class)).peekNextScheduledAlarm();
        assertEquals(60 * 1000, alarm.getIntervalMs());
        Intent rebind = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("REBIND_ACTION", rebind.getAction());

        int before = ShadowNotificationListenerService.getRebindRequestCount();
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("delete_noti_enabled", false));
        try {
            service.onStartCommand(rebind, 0, 1);
        } finally {
            FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("delete_noti_enabled", true));
        }
        assertEquals(before + 1, ShadowNotificationListenerService.getRebindRequestCount());
        chat("hi", "secret");
        quietChat(1, "hi");
        assertTrue(alerts().isEmpty());
    }

    @Test
    public void groupChatsNeverAlert() {
        post("com.whatsapp", "group_chat_defaults", "Family: Ann", "1234@g.us", 2, "hi", "secret");
        post("com.whatsapp", "silent_notifications_7", "Family: Ann", "1234@g.us", 1, "hi");
        assertTrue(alerts().isEmpty());
    }

    /**
     * With notification_sound off the alert stays silent apart from its group summary,
     * GROUP_ALERT_SUMMARY rather than ALL. With notification_alert off the second deletion posts
     * nothing, so the count stays 1.
     */
    @Test
    public void alertSettings() {
        chat("hi", "secret");
        context.getSharedPreferences("example.antidelete_preferences", Context.MODE_PRIVATE).edit().putBoolean("notification_sound", false).commit();
        quietChat(1, "hi");
        assertEquals(Notification.GROUP_ALERT_SUMMARY, alerts().get(0).getGroupAlertBehavior());

        chat("hi", "again");
        context.getSharedPreferences("example.antidelete_preferences", Context.MODE_PRIVATE).edit().putBoolean("notification_alert", false).commit();
        quietChat(1, "hi");
        assertEquals(1, alerts().size());
    }

    /**
     * Expects a trailing parenthesised part dropped and spaces trimmed, while an unclosed "(" is
     * left as it is.
     */
    @Test
    public void cleanSenderName() {
        assertEquals("Ann", service.cleanSenderName("Ann (2 messages)"));
        assertEquals("Ann", service.cleanSenderName(" Ann "));
        assertEquals("Ann (", service.cleanSenderName("Ann ("));
    }
}
