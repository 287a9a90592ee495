package in.galsatra.antidelete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import in.galsatra.antidelete.activities.MainActivity;
import in.galsatra.antidelete.services.NotificationService;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private MainActivity launch() {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startShowsMainScreen() {
        MainActivity activity = launch();
        TextView status = activity.findViewById(R.id.statustxt);
        System.out.println("Main screen up, status text: " + status.getText());
        assertEquals("Service not running.", status.getText().toString());
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.anchoredAdContainer)).getChildCount());
        assertEquals(NotificationService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(FirebaseRemoteConfig.getInstance().getString("help_page_url").endsWith("/help"));
    }
}
