/*
 * Fills the screen with a WebView built in code and loads whatever string remote config returns
 * for help_page_url at the moment the screen is created.
 */
package in.galsatra.antidelete.activities;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Shows the help page whose address remote config gives as help_page_url.
 */
public class HelpActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(FirebaseRemoteConfig.getInstance().getString("help_page_url"));
    }
}
