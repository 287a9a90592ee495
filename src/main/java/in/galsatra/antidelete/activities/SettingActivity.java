/*
 * Each switch starts from its stored key, and a key that was never written counts as on. Every
 * toggle writes the new value straight back, so the file gains a key only once its switch has been
 * touched.
 */
package in.galsatra.antidelete.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import in.galsatra.antidelete.R;

/**
 * Switches the delete/edit alert and its sound in the preferences that NotificationService reads.
 */
public class SettingActivity extends AppCompatActivity
{
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        preferences = getSharedPreferences("example.antidelete_preferences", Context.MODE_PRIVATE);
        bindSwitch(R.id.alert_switch, "notification_alert");
        bindSwitch(R.id.sound_switch, "notification_sound");
    }

    private void bindSwitch(int id, final String key)
    {
        Switch setting = findViewById(id);
        // The state is set before the listener is attached, so showing the stored value does not
        // write it back.
        setting.setChecked(preferences.getBoolean(key, true));
        setting.setOnCheckedChangeListener((button, isChecked) -> preferences.edit().putBoolean(key, isChecked).apply());
    }
}
