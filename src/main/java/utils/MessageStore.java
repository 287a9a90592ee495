/*
 * One string key holds the whole list, so it is always read and rewritten in full; single messages
 * are never updated on their own. Callers read the list, change it and save it back, and they get
 * messages back in the order they saved them.
 */
package utils;

import android.annotation.SuppressLint;
import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import models.DeletedMessage;

/**
 * Keeps the message list as a JSON array in the app's private SharedPreferences, in the order it
 * was saved.
 */
public class MessageStore {

    private static final String PREFS_NAME = "Messages_DATA";
    private static final String KEY_MESSAGES = "messages";

    public static ArrayList<DeletedMessage> getMessages(Context context) {
        ArrayList<DeletedMessage> messages = new ArrayList<>();
        // A missing key reads as an empty array, so a first run gives an empty list rather than an
        // error.
        String json = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_MESSAGES, "[]");
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // optString falls back to null for absent keys, and org.json drops a key whose
                // value is put as null, so null fields come back as null. The package name is read
                // from id, where saveMessages writes it.
                messages.add(new DeletedMessage(item.optString("id", null), item.optString("sender", null),
                        item.optString("text", null), item.optString("time", null),
                        item.optString("type", null), item.optString("originalText", null)));
            }
        } catch (JSONException e) {
            // On malformed data, the messages parsed before the bad item are still returned.
            AppLogger.logError("ReadMessages", "MessageStore", e);
        }
        return messages;
    }

    public static void saveMessages(Context context, ArrayList<DeletedMessage> messages) {
        JSONArray array = new JSONArray();
        try {
            for (DeletedMessage message : messages) {
                array.put(new JSONObject()
                        .put("id", message.packageName)
                        .put("sender", message.sender)
                        .put("text", message.text)
                        .put("time", message.time)
                        .put("type", message.type)
                        .put("originalText", message.originalText));
            }
        } catch (JSONException e) {
            AppLogger.logError("SaveMessages", "MessageStore", e);
            // The whole array is built before anything is written, so a failure leaves the stored
            // list as it was.
            return;
        }
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_MESSAGES, array.toString()).apply();
    }

    /**
     * The time of day for today's messages, the date otherwise.
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatTime(Date date) {
        SimpleDateFormat day = new SimpleDateFormat("dd/MM/yyyy");
        String formattedDay = day.format(date);
        // Both days are formatted the same way and compared as strings. A date on today's day
        // gives a time such as 10:30 PM; any other day gives its dd/MM/yyyy text.
        return formattedDay.equals(day.format(new Date())) ? new SimpleDateFormat("hh:mm a").format(date) : formattedDay;
    }
}
