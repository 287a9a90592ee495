/*
 * Shows one stored message passed in through intent extras and lets the user remove it from
 * MessageStore through the toolbar's delete item. onCreate reads the sender, time, text, type,
 * original text and source package extras. It puts empty strings in place of a missing sender,
 * time or text and logs each gap. It then fills the views and adds a banner unless the app is
 * ad-free. Deletion matches on the text kept from onCreate, so it only works after onCreate has
 * run.
 */
package in.galsatra.antidelete.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import avatar.AvatarFactory;
import in.galsatra.antidelete.R;
import models.DeletedMessage;
import palette.ColorPalette;
import utils.AdConfig;
import utils.AdManager;
import utils.AppLogger;
import utils.MessageStore;

public class MessageActivity extends AppCompatActivity {

    /**
     * Message text on screen, set in onCreate from the text extra (empty when missing);
     * removeMessage matches stored entries against it.
     */
    private String text;
    private AdManager adManager;

    /**
     * Deletes only the first stored entry whose text equals the shown text, whatever its sender,
     * then saves the list even when no entry matched.
     */
    private void removeMessage() {
        ArrayList<DeletedMessage> messages = MessageStore.getMessages(this);
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).text != null && messages.get(i).text.equals(text)) {
                messages.remove(i);
                break;
            }
        }
        MessageStore.saveMessages(this, messages);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

        TextView summaryTitle, summaryTime, summaryText, originalSummaryText, appType;
        Toolbar toolbar;
        ImageView imageView;
        toolbar = findViewById(R.id.mtoolbar);
        imageView = findViewById(R.id.imageView);
        summaryTitle = findViewById(R.id.mSender);
        summaryTime = findViewById(R.id.mTime);
        summaryText = findViewById(R.id.mMessage);
        originalSummaryText = findViewById(R.id.mMessageOg);
        appType = findViewById(R.id.recievedapp);
        adManager = AdManager.create("MessageActivity",this);

        setSupportActionBar(toolbar);

        // The action bar can be absent, so the exception from enabling the up arrow is swallowed.
        try {

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception ignored) {

        }
        String title = getIntent().getStringExtra("title");
        String time = getIntent().getStringExtra("time");
        String packageName = getIntent().getStringExtra("recieved");
        text = getIntent().getStringExtra("text");

        String type = getIntent().getStringExtra("type");
        String oldText = getIntent().getStringExtra("original_text");

        if (title == null) {
            title = "";
            AppLogger.logError("NonNullFoundNull", "MessageActivity", new Exception("Sender found null"));
        }

        if (time == null) {
            time = "";
            AppLogger.logError("NonNullFoundNull", "MessageActivity", new Exception("Time found null"));
        }

        if (text == null) {
            text = "";
            AppLogger.logError("NonNullFoundNull", "MessageActivity", new Exception("Message found null"));
        }

        summaryTitle.setText(title);
        summaryTime.setText(time);
        summaryText.setText(text);

        // The original-text row is shown only for an EDIT entry that carries its old text;
        // otherwise the row with id textView4 is hidden.
        if (type != null && type.equals("EDIT") && oldText != null) {
            originalSummaryText.setText(oldText);
        } else {
            findViewById(R.id.textView4).setVisibility(View.GONE);
        }

        // Only WhatsApp Business gets a label; any other source hides it with INVISIBLE, which
        // keeps its layout space.
        if (packageName != null && packageName.equals("com.whatsapp.w4b")) {
            appType.setText("This message was received in WhatsApp Business");
        } else {
            appType.setVisibility(View.INVISIBLE);
        }

        if (!AdConfig.isAdFree) {
            LinearLayout mAdContainer = findViewById(R.id.msgActivity_AdContainer);
            mAdContainer.addView(adManager.getBannerView());
        }

        ColorPalette palette = ColorPalette.DEFAULT;
        // The avatar uses the sender's first character; an empty title (as when the title extra
        // was missing) makes substring throw, so the catch draws a default-size '#' avatar and
        // logs the error.
        try {
            imageView.setImageDrawable(AvatarFactory.builder()
                    .configure()
                    .setFontSize(500)
                    .setSize(1000)
                    .build()
                    .createAvatar(title.substring(0, 1), palette.getColor()));
        } catch (Exception e) {
            imageView.setImageDrawable(AvatarFactory.builder()
                    .createAvatar("#", palette
                            .getColor()));
            AppLogger.logError("LogoGeneration", "MessageActivity", e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.message_toolbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Delete removes the entry from the store and closes the screen; the method returns false
        // for every item.
        if (item.getItemId() == R.id.delete) {
            removeMessage();
            finish();
        }
        return false;
    }
}
