/*
 * Opens MessageActivity the way the list does: it taps a row in a launched MainActivity and builds
 * the activity from the intent that tap started. It then checks what the message screen shows and
 * that a delete reaches back to the list.
 */
package in.galsatra.antidelete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import in.galsatra.antidelete.activities.MainActivity;
import in.galsatra.antidelete.activities.MessageActivity;
import models.DeletedMessage;
import utils.AdConfig;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest extends AppTestCase {

    private MessageActivity open(MainActivity main, int row) {
        list(main).getChildAt(row).performClick();
        // The intent is taken from the application's queue and passed to a real MessageActivity,
        // so the screen reads exactly what the row put in it.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(MessageActivity.class, opened).setup().get();
    }

    private String text(MessageActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensTappedMessage() {
        // A com.whatsapp.w4b package labels the message as received in WhatsApp Business, and the
        // time is shown as stored, not shortened by formatTime.
        keep(new DeletedMessage("com.whatsapp.w4b", "bob", "fixed", "01/02/2024 10:30 AM", "EDIT", "typo"));
        MessageActivity message = open(launch(), 0);

        assertEquals("bob", text(message, R.id.mSender));
        assertEquals("01/02/2024 10:30 AM", text(message, R.id.mTime));
        assertEquals("fixed", text(message, R.id.mMessage));
        assertEquals("typo", text(message, R.id.mMessageOg));
        assertEquals("This message was received in WhatsApp Business", text(message, R.id.recievedapp));
        assertNotNull(((ImageView) message.findViewById(R.id.imageView)).getDrawable());
        assertTrue((message.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(1, ((LinearLayout) message.findViewById(R.id.msgActivity_AdContainer)).getChildCount());
    }

    @Test
    public void deleteRemovesMessage() {
        keep(message("Ann", "hi"), message("Bob", "yo"));
        // The controller is kept so the list screen can be paused and resumed after the delete,
        // and the resumed list must match the store.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        // Turned on after the list has launched, so the message screen opened next comes up with
        // an empty ad container.
        AdConfig.isAdFree = true;
        MessageActivity message = open(main.get(), 0);
        assertEquals(0, ((LinearLayout) message.findViewById(R.id.msgActivity_AdContainer)).getChildCount());
        assertEquals(View.GONE, message.findViewById(R.id.textView4).getVisibility());
        assertEquals(View.INVISIBLE, message.findViewById(R.id.recievedapp).getVisibility());

        // Row 0 is Bob, the last saved, so deleting it leaves Ann as the only row once the list
        // resumes.
        shadowOf(message).clickMenuItem(R.id.delete);
        assertTrue(message.isFinishing());
        main.pause().resume();
        assertRows(main.get(), 1);
        assertEquals("Ann", rowText(main.get(), 0, R.id.sender));
    }
}
