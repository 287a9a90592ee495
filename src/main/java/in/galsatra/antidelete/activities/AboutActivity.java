/*
 * Shows a single TextView built in code, padded 48 pixels on each side, holding the app name, a
 * blank line and a fixed description; no layout resource is used.
 */
package in.galsatra.antidelete.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import in.galsatra.antidelete.R;

/**
 * Says what the app is.
 */
public class AboutActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TextView aboutText = new TextView(this);
        aboutText.setPadding(48, 48, 48, 48);
        aboutText.setText(getString(R.string.app_name) + "\n\nKeeps the WhatsApp messages you receive, so you can read them even after the sender deletes or edits them, and notifies you when that happens.");
        setContentView(aboutText);
    }
}
