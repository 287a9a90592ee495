/*
 * Runs the main screen of an app that lists messages captured by a notification listener service,
 * lets the user turn that capture on, and shows banner, interstitial and rewarded ads around those
 * actions. onCreate wires the views, loads stored messages into a MessageAdapter, starts
 * NotificationService and applies any filter passed in the launch extras. onResume reloads the
 * list from MessageStore and applies the active filter or search text again. Ads depend on
 * AdConfig.isAdFree, which comes from a day of month stored in preferences, and on flags that
 * Firebase Remote Config can overwrite once its fetch succeeds. Several steps run later through
 * Handler delays, so their timing against the remote config fetch and the first layout pass is not
 * fixed.
 */
package in.galsatra.antidelete.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import in.galsatra.antidelete.R;
import in.galsatra.antidelete.services.NotificationService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import messages.MessageAdapter;

import models.DeletedMessage;

import utils.AdConfig;
import utils.AdInitializer;
import utils.AdManager;
import utils.AppLogger;
import utils.MessageStore;
import utils.SessionTracker;

/**
 * Also serves as the drawer's navigation listener, registered near the end of onCreate.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
{
    private static final String TAG = MainActivity.class.getSimpleName();

    // UI Components
    private DrawerLayout drawerLayout;
    private Switch serviceSwitch;
    private TextView statusText;
    private TextView infoText;
    private LinearLayout bannerContainer;
    private RecyclerView recyclerView;
    private SearchView searchView;
    private SwipeRefreshLayout swipeRefreshLayout;

    // Data & Services
    private Context context;
    /**
     * Holds the "service_status" switch choice and the "ADA51_fix" marker for the one-time cleanup
     * in loadNotifications.
     */
    private SharedPreferences notificationPrefs;
    /**
     * loadNotifications reassigns this to the list MessageStore returns, after clearing the list
     * it held before.
     */
    private ArrayList<DeletedMessage> messages;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Set when a rewarded ad finishes loading and set back to null when a load fails.
     */
    private RewardedAd rewardedAd;
    private MessageAdapter adapter;
    private AdManager adManager;
    private AdView exitBannerAd;
    private FirebaseRemoteConfig remoteConfig;

    // State & Config flags
    private boolean allowSwitchInterstitial = true;
    /**
     * Set just before the notification access settings open, so that onResume can show an
     * interstitial once the user comes back.
     */
    private boolean returningFromSettings = false;
    /**
     * True after any launch that carried extras; the back button clears the filter and this flag
     * before it does anything else.
     */
    private boolean isFiltered = false;
    /** The launch extras' filter, which onResume applies while isFiltered. */
    private String launchFilter = "";
    /**
     * These start true and change only when the remote config fetch succeeds, so code that runs
     * before that reads these starting values.
     */
    private boolean interstitialEnabled = true;
    private boolean bannerEnabled = true;
    private boolean rewardedEnabled = true;
    /**
     * Until the fetch succeeds this 500 ms is used; after that, the remote value or the 1000
     * default set in setupRemoteConfig applies.
     */
    private long interstitialDelay = 500L;
    /**
     * The layout listener fires on every layout pass, so this flag makes sure the banner is added
     * at most once.
     */
    private boolean bannerAdded = false;

    /**
     * Registers local defaults, then fetches and activates remote values in the background. The
     * four ad fields are copied only in the success callback, so a failed fetch leaves them at
     * their field starting values, not at these defaults.
     */
    private void setupRemoteConfig()
    {
        HashMap<String, Object> defaultConfigMap = new HashMap<>();
        defaultConfigMap.put("am_is_enabled", true);
        defaultConfigMap.put("am_bn_enabled", true);
        defaultConfigMap.put("am_vd_enabled", true);
        defaultConfigMap.put("am_is_delay", 1000);
        defaultConfigMap.put("app_promo_enabled", false);
        defaultConfigMap.put("delete_noti_enabled", true);

        // Stored only as the default for the help_page_url key; nothing in this class reads that
        // key.
        String helpPageUrl = "https://sites.google.com/view/" + "in.example.antidelete".replace(".", "-") + "/help";

        defaultConfigMap.put("help_page_url", helpPageUrl);

        remoteConfig = FirebaseRemoteConfig.getInstance();
        remoteConfig.setDefaultsAsync(defaultConfigMap);

        remoteConfig.fetchAndActivate().addOnSuccessListener(new OnSuccessListener<Boolean>()
        {
            @Override
            public void onSuccess(Boolean activated)
            {
                interstitialEnabled = remoteConfig.getBoolean("am_is_enabled");
                bannerEnabled = remoteConfig.getBoolean("am_bn_enabled");
                rewardedEnabled = remoteConfig.getBoolean("am_vd_enabled");
                interstitialDelay = remoteConfig.getLong("am_is_delay");
            }
        });

    }

    /**
     * Builds and loads a fresh exitBannerAd for the exit dialog. A new AdView is built on each
     * call because one view can sit in only one parent.
     */
    private void loadExitBannerAd()
    {
        // Returns without touching exitBannerAd, so on an ad-free day it stays null and
        // onBackPressed adds no banner.
        if (AdConfig.isAdFree) return;

        if (bannerEnabled)
        {
            exitBannerAd = adManager.getBannerView();
        }
    }

    private void showPremiumDialog()
    {
        AlertDialog.Builder giveRewardDialog = new AlertDialog.Builder(this);
        giveRewardDialog.setTitle("Unlock Premium");
        giveRewardDialog.setMessage("Watch a less than 1 minute video to remove ads till Midnight.");
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        giveRewardDialog.setPositiveButton("Watch", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // When rewarded ads are switched off remotely, Watch only closes the dialog and
                // loads nothing.
                if (rewardedEnabled)
                {
                    progressDialog.show();
                    AdRequest adRequest = new AdRequest.Builder().build();
                    // A new rewarded ad is requested on each tap. The progress dialog stays up
                    // until one of the two callbacks below dismisses it.
                    RewardedAd.load(MainActivity.this, "YOUR_REWARDED_AD_UNIT_ID", adRequest, new RewardedAdLoadCallback()
                    {
                        @Override
                        public void onAdFailedToLoad(LoadAdError adError)
                        {
                            Log.d(TAG, adError.toString());
                            rewardedAd = null;
                            progressDialog.dismiss();
                            Toast.makeText(MainActivity.this, "Failed to load", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onAdLoaded(RewardedAd ad)
                        {
                            rewardedAd = ad;
                            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback()
                            {
                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError)
                                {
                                    super.onAdFailedToShowFullScreenContent(adError);
                                }

                                // Runs on every dismissal, whether or not the reward was earned.
                                @Override
                                public void onAdDismissedFullScreenContent()
                                {
                                    super.onAdDismissedFullScreenContent();
                                    Toast.makeText(MainActivity.this, "Don't close the video in between", Toast.LENGTH_SHORT).show();
                                }
                            });

                            progressDialog.dismiss();
                            // The reward listener fires only when the viewer earns the reward, and
                            // that is what grants the ad-free day.
                            rewardedAd.show(MainActivity.this, reward -> onRewardEarned(reward));
                        }

                        private void onRewardEarned(RewardItem reward)
                        {
                            Toast.makeText(MainActivity.this, "Congratulations! Ads are removed for today.", Toast.LENGTH_LONG).show();
                            grantAdFreeToday();
                        }
                    });
                }
            }
        });

        giveRewardDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        giveRewardDialog.show();
    }

    /**
     * Stores only today's day of month, for example 14 on the 14th. It then recreates the
     * activity, so onCreate runs checkAdFreeStatus again and skips ad setup.
     */
    private void grantAdFreeToday()
    {
        Date now = new Date();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("dd");
        String formattedDate = df.format(now);

        SharedPreferences settings = getSharedPreferences("Setting_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("premium_status", Integer.parseInt(formattedDate));
        editor.apply();

        recreate();
    }

    private void checkAdFreeStatus()
    {
        Date now = new Date();
        @SuppressLint("SimpleDateFormat") SimpleDateFormat df = new SimpleDateFormat("dd");
        String formattedDate = df.format(now);

        SharedPreferences settings = getSharedPreferences("Setting_config", Context.MODE_PRIVATE);
        int premiumDate = settings.getInt("premium_status", -1);
        // Compares the day of month only. A stored 14 matches on the 14th of any month and fails
        // on the 15th. The -1 default never matches, because "dd" parses to 1 through 31.
        AdConfig.isAdFree = premiumDate == Integer.parseInt(formattedDate);
    }

    /**
     * Opens the store app through the market scheme. If no activity handles that scheme,
     * startActivity throws and the web listing for the same package opens instead.
     */
    private void openStoreListing(String packageId)
    {
        Uri uri = Uri.parse("market://details?id=" + packageId);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        int flags;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // NO_HISTORY keeps the store screen off the back stack once the user leaves it.
            flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET;
        } else
        {
            flags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK;
        }
        goToMarket.addFlags(flags);
        try
        {
            startActivity(goToMarket);
        } catch (Exception e)
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageId)));
        }
    }

    /**
     * Replaces messages with the stored list. On the first run only, it drops entries whose sender
     * is null or blank and writes the trimmed list back. The marker is saved only after
     * saveMessages returns, so a pass that throws is tried again on the next load.
     */
    private ArrayList<DeletedMessage> loadNotifications()
    {
        messages.clear();
        messages = MessageStore.getMessages(this);
        boolean appliedADA51fix = notificationPrefs.getBoolean("ADA51_fix", false);
        if (!appliedADA51fix)
        {
            try
            {
                // One-time cleanup: drop stored entries without a title
                ArrayList<DeletedMessage> temp = new ArrayList<>();
                for (DeletedMessage dm : messages)
                {
                    if (dm.sender != null && !dm.sender.trim().equals(""))
                    {
                        temp.add(dm);
                    }
                }
                messages = temp;
                MessageStore.saveMessages(context, messages);
                SharedPreferences.Editor editor = notificationPrefs.edit();
                editor.putBoolean("ADA51_fix", true);
                editor.apply();
            } catch (Exception e)
            {
                AppLogger.logError("getNotifications-DataUpdate", "MainActivity", e);
            }
        }
        return messages;
    }

    /**
     * Builds a new adapter over the freshly loaded list and attaches it. Any filter set on the
     * previous adapter is lost.
     */
    private void refreshNotificationList()
    {
        ArrayList<DeletedMessage> myDataset = loadNotifications();
        // An empty list leaves infoText in whatever visibility state it already has.
        if (myDataset.size() > 0)
        {
            infoText.setVisibility(View.INVISIBLE);
        }
        adapter = new MessageAdapter(myDataset, context, this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Order matters here. checkAdFreeStatus runs before setupBannerAd so that ad-free days skip
     * ads. setupBannerAd runs before setupRemoteConfig, so it reads the field starting values, not
     * fetched ones.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.drawer_layout);
        context = getApplicationContext();
        drawerLayout = findViewById(R.id.drawer_layout);
        checkAdFreeStatus();
        NavigationView navView = findViewById(R.id.navigation);
        Toolbar toolbar = findViewById(R.id.toolbarnew);
        serviceSwitch = findViewById(R.id.service_switch);
        statusText = findViewById(R.id.statustxt);
        TextView footer = findViewById(R.id.nav_footer);
        bannerContainer = findViewById(R.id.anchoredAdContainer);
        recyclerView = findViewById(R.id.recyclerview);
        infoText = findViewById(R.id.info);
        searchView = findViewById(R.id.action_search);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        // Must exist before refreshNotificationList, because loadNotifications clears it first.
        messages = new ArrayList<>();
        notificationPrefs = getSharedPreferences("Notification_DATA", Context.MODE_PRIVATE);
        setSupportActionBar(toolbar);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        adManager = AdManager.create("MainActivity", this);

        AdInitializer.initialize(this);

        new SessionTracker(this);

        // Setup banner ad on first load
        setupBannerAd();

        // Must come before onResume, which filters through the adapter created here.
        refreshNotificationList();
        setupRemoteConfig();
        // Starting the service does not grant notification access; that grant is checked
        // separately through the secure setting.
        Intent serviceIntent = new Intent(this, NotificationService.class);
        startService(serviceIntent);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                refreshNotificationList();
                // The list is rebuilt synchronously; the 200 ms delay only keeps the refresh
                // spinner on screen for a moment.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 200);
            }
        });
        serviceSwitch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String pkgName = getApplicationContext().getPackageName();
                String flat = Settings.Secure.getString(getContentResolver(), "enabled_notification_listeners");
                // The secure setting holds enabled listener components as package/class entries,
                // so the package name followed by a slash marks this app's listener.
                boolean enabled = flat != null && flat.contains(pkgName + "/");
                // Access is requested only while the status text still says the service is off and
                // access is missing. The switch, already toggled by the click, is set back to
                // unchecked.
                if (statusText.getText().equals("Service not running.") && (flat == null || !enabled))
                {
                    showNotificationAccessDialog();
                    serviceSwitch.setChecked(false);
                } else
                {
                    // On Android 13 and later, posting notifications needs a runtime grant,
                    // requested here with code 101.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    {
                        if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
                        {
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 101);
                        }
                    }
                    view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    SharedPreferences.Editor editor = notificationPrefs.edit();
                    // By the time this listener runs, the Switch has already toggled, so isChecked
                    // gives the new state.
                    if (serviceSwitch.isChecked())
                    {
                        showXiaomiAutostartDialog();
                        statusText.setText("Service running.");
                        editor.putBoolean("service_status", true);
                        infoText.setText("Great! Now you will get Notification if someone delete or edit any message.");

                        // Attempt to show ad
                        if (!AdConfig.isAdFree && adManager.isInterstitialLoaded() && allowSwitchInterstitial)
                        {
                            new Handler().postDelayed(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    showInterstitialAdIfReady();
                                }
                            }, interstitialDelay);
                        }
                    } else
                    {
                        statusText.setText("Service not running.");
                        editor.putBoolean("service_status", false);
                        infoText.setText("turn on the service to see messages here after being deleted or edited");
                    }
                    editor.apply();
                }
            }
        });
        // Runs after the listeners are set. The switch is checked only when the saved choice and
        // the actual system grant agree.
        updateServiceStatus();
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_nav_txt, R.string.close_nav_txt);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
        navView.setNavigationItemSelectedListener(this);
        try
        {
            // Any launch extras at all mark the list as filtered. SearchKey takes priority over
            // Sender, and if both are empty, launchFilter stays empty.
            Bundle extras = getIntent().getExtras();
            if (extras != null)
            {
                String sender = extras.getString("Sender");
                String searchKey = extras.getString("SearchKey");
                if (searchKey != null && !searchKey.equals(""))
                {
                    launchFilter = searchKey;
                } else if (sender != null && !sender.equals(""))
                {
                    launchFilter = sender;
                }
                isFiltered = true;
                Toast.makeText(context, "Only showing filtered messages", Toast.LENGTH_SHORT).show();
                // Five seconds later, an interstitial is shown if one has loaded by then.
                new Handler().postDelayed(this::showPendingInterstitial, 5000);

            }
        } catch (Exception e)
        {
            try
            {
                // Failures while reading the extras are reported to Crashlytics, with custom keys
                // naming the screen and the exception.
                FirebaseCrashlytics firebaseCrashlytics = FirebaseCrashlytics.getInstance();
                firebaseCrashlytics.setCustomKey("exception_type", "CustomException");
                firebaseCrashlytics.setCustomKey("exception_name", "onNotificationClick");
                firebaseCrashlytics.setCustomKey("exception_screen_name", "MainActivity");
                if (e.getMessage() != null)
                    firebaseCrashlytics.setCustomKey("exception_message", e.getMessage());
                firebaseCrashlytics.setCustomKey("exception_stacktrace", Arrays.toString(e.getStackTrace()));
                FirebaseCrashlytics.getInstance().recordException(e);
            } catch (Exception e1)
            {
            }
        }


        try
        {
            // After 2000 ms the exit banner is built. While the switch is on, one interstitial
            // load is also requested, guarded by a flag in AdConfig. The remote config fetch may
            // have finished by then, but nothing waits for it.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    loadExitBannerAd();
                    if (!AdConfig.interstitialShown && serviceSwitch.isChecked() && !AdConfig.isAdFree && interstitialEnabled)
                    {
                        adManager.loadInterstitial(true);
                        AdConfig.interstitialShown = true;
                    }
                }
            }, 2000);
        } catch (Exception e)
        {
            Log.d(TAG + "@@@@", e.getMessage());
        }
    }

    /**
     * The dialog is built on every call but shown only when Build.MANUFACTURER matches the checked
     * name, ignoring case. On any other device the call has no visible effect.
     */
    public void showXiaomiAutostartDialog()
    {
        String manufacturer = Build.MANUFACTURER;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Xiaomi device detected");
        builder.setMessage("Xiaomi devices require additional auto start permission to work properly.");

        builder.setPositiveButton("Allow", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // If the security center component is not installed, startActivity throws. The
                // error is ignored, and the toast does not appear.
                try
                {
                    Intent intent = new Intent();
                    String autoStartActivity = "com.miui.permcenter.autostart.AutoStartManagementActivity";
                    intent.setComponent(new ComponentName("com.miui.securitycenter", autoStartActivity));
                    startActivity(intent);
                    Toast.makeText(context, "Turn on autostart for Antidelete from the list", Toast.LENGTH_SHORT).show();
                } catch (Exception e)
                {
                }
            }
        });
        if (manufacturer.equalsIgnoreCase("Xiaomi"))
        {
            builder.show();
        }
    }

    /**
     * Sends the promotional text with ACTION_SEND and no chooser, so the system picks a target or
     * asks the user.
     */
    private void shareApp()
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, "Hey, Check out Antidelete App. By this app you can read WhatsApp messages even after they are deleted or edited \uD83D\uDE33\uD83D\uDE33 \n\nDownload Now \uD83D\uDE03\n\nhttp://play.google.com/store/apps/details?id=in.example.antidelete");
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    private void showNotificationAccessDialog()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Permission Needed");
        alertDialog.setMessage("This app uses notification service to access messages before being deleted or edited. Tap on Allow to open setting and turn on notification access for Antidelete.\n\nNote: Antidelete will not reply or do actions on your behalf.");
        alertDialog.setPositiveButton("Allow", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The settings screen is started from the application context, which has no task
                // of its own, so FLAG_ACTIVITY_NEW_TASK is required.
                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Set before leaving, so onResume sees it when the user returns.
                returningFromSettings = true;
                getApplicationContext().startActivity(intent);

                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Switch");
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Switch");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Button");
                // Records the tap as a SELECT_CONTENT event with the switch as the item.
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
            }
        });
        alertDialog.show();
    }

    /**
     * The banner is added from the first global layout callback, not directly. It checks
     * bannerEnabled at that moment, which may already hold a fetched remote value. The
     * interstitial preload below reads interstitialEnabled as it is now, still the field starting
     * value.
     */
    private void setupBannerAd()
    {
        if (!AdConfig.isAdFree)
        {
            bannerContainer.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener()
                    {
                        @Override
                        public void onGlobalLayout()
                        {
                            // Add the banner only once, on the first layout pass
                            if (!bannerAdded)
                            {
                                bannerAdded = true;
                                if (bannerEnabled)
                                {
                                    addBannerView();
                                }
                            }
                        }
                    });

            if (interstitialEnabled)
            {
                adManager.loadInterstitial(false);
            }
        }
    }

    private void addBannerView()
    {
        bannerContainer.addView(adManager.getBannerView());
    }

    /**
     * Checks the ad-free state, the remote switch and readiness, and leaves
     * AdConfig.interstitialShown unchanged.
     */
    private void showInterstitialAdIfReady()
    {
        if (!AdConfig.isAdFree)
        {
            if (interstitialEnabled && adManager.isInterstitialLoaded())
            {
                adManager.showInterstitial();
            }
        }
    }

    /**
     * Unlike showInterstitialAdIfReady, this checks only readiness. It marks
     * AdConfig.interstitialShown, the flag the delayed load in onCreate reads.
     */
    private void showPendingInterstitial()
    {
        if (adManager.isInterstitialLoaded())
        {
            adManager.showInterstitial();
            AdConfig.interstitialShown = true;
        }
    }

    /**
     * Handles drawer taps, then closes the drawer for every item. Returning false leaves no item
     * shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.helpmenu)
        {
            Intent helpIntent = new Intent(this, HelpActivity.class);
            startActivity(helpIntent);
            // The interstitial is requested right after the help screen is started.
            showInterstitialAdIfReady();
        } else if (item.getItemId() == R.id.sharemenu)
        {
            shareApp();
        } else if (item.getItemId() == R.id.aboutmenu)
        {
            Intent aboutIntent = new Intent(this, AboutActivity.class);
            startActivity(aboutIntent);
        } else if (item.getItemId() == R.id.directmessage)
        {
            String appId = "in.example.directmessage";
            openStoreListing(appId);
        } else if (item.getItemId() == R.id.premium)
        {
            if (AdConfig.isAdFree)
            {
                Toast.makeText(context, "Already ad-free", Toast.LENGTH_SHORT).show();
            } else
            {
                showPremiumDialog();
            }
        } else if (item.getItemId() == R.id.antideleteig)
        {
            String appId = "in.example.antideleteforig";
            openStoreListing(appId);
        }
        drawerLayout.closeDrawer(GravityCompat.START);
        return false;
    }

    /**
     * Treats the service as running only when the saved choice and the system listener grant
     * agree. Otherwise it resets the saved status to false, for example after access is revoked in
     * settings.
     */
    private void updateServiceStatus()
    {
        boolean savedStatus = notificationPrefs.getBoolean("service_status", false);
        String pkgName = getApplicationContext().getPackageName();
        String flat = Settings.Secure.getString(this.getContentResolver(), "enabled_notification_listeners");
        boolean enabled = flat != null && flat.contains(pkgName + "/");
        if (savedStatus && enabled)
        {
            statusText.setText("Service running.");
            // The switch is checked only here; the other branch leaves it in its current state.
            serviceSwitch.setChecked(true);
            infoText.setText("Great! Now you will get Notification if someone delete or edit any message.");
        } else
        {
            SharedPreferences.Editor editor = notificationPrefs.edit();
            statusText.setText("Service not running.");
            editor.putBoolean("service_status", false);
            infoText.setText("turn on the service to see messages here after being deleted or edited");
            editor.apply();
        }
    }

    /**
     * Back works through these steps in order: clear a launch filter, close the drawer, show the
     * exit dialog when search is collapsed, otherwise collapse search. Exceptions are swallowed,
     * so a failure makes back do nothing.
     */
    @Override
    public void onBackPressed()
    {
        try
        {
            if (isFiltered)
            {
                // Only the filter is cleared; the activity stays open.
                adapter.getFilter().filter("");
                isFiltered = false;
            } else if (drawerLayout.isDrawerOpen(GravityCompat.START))
            {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else if (searchView.isIconified())
            {
                String title;
                String msg;
                if (serviceSwitch.isChecked())
                {
                    title = "Information!";
                    msg = "Antidelete service is running, and you will be notified whenever someone deletes a message. Exit the app now?";
                } else
                {
                    title = "Confirm";
                    msg = "You haven't enabled the Antidelete service, which you should do before using the app. Do you want to exit the app anyway?";
                }
                AlertDialog exitDialog = new AlertDialog.Builder(this).setTitle(title).setMessage("\n" + msg + "\n")
                        .setView(getLayoutInflater().inflate(R.layout.exit_dialog_layout, null)).setPositiveButton("Yes", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Calls the superclass directly, because calling this class's
                                // onBackPressed here would show the dialog again.
                                MainActivity.super.onBackPressed();
                            }
                        }).setNegativeButton("No", null).setOnDismissListener(new DialogInterface.OnDismissListener()
                        {
                            @Override
                            public void onDismiss(DialogInterface dialog)
                            {
                                // The banner just shown stays inside this dialog's layout, so a
                                // fresh one is prepared for the next exit dialog.
                                loadExitBannerAd();
                            }
                        }).show();
                // The ad container exists only after show() has inflated the dialog's view, so the
                // banner is added after show.
                if (exitBannerAd != null)
                {
                    View decorView = exitDialog.getWindow().getDecorView();
                    LinearLayout adLayout = decorView.findViewById(R.id.exitAdContainer);
                    adLayout.addView(exitBannerAd);
                }
            } else
            {
                searchView.setIconified(true);
            }
        } catch (Exception e)
        {
        }
    }

    /**
     * Replaces searchView with the menu's action view, which onBackPressed and onResume then use.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // MAX_VALUE lets the expanded search box take the full toolbar width.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView.setOnSearchClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                setOtherMenuItemsVisible(menu, searchItem, false);
                searchView.requestFocus();
                // Pull-to-refresh is off while searching, because a refresh builds a new adapter
                // and drops the typed filter.
                swipeRefreshLayout.setEnabled(false);
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener()
        {
            @Override
            public boolean onClose()
            {
                setOtherMenuItemsVisible(menu, searchItem, true);
                swipeRefreshLayout.setEnabled(true);
                return false;
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Returning false lets SearchView carry out its default submit handling after
                // filtering.
                adapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // Filters on each keystroke, so clearing the text passes an empty query to the
                // adapter's filter.
                adapter.getFilter().filter(newText);
                return false;
            }
        });
        return true;
    }

    /**
     * Compares items by identity and toggles every item except the search item. Passing visible=false
     * hides the rest while the search view is expanded.
     */
    private void setOtherMenuItemsVisible(Menu menu, MenuItem exceptThisItem, boolean visible)
    {
        for (int i = 0; i < menu.size(); i++)
        {
            MenuItem myItem = menu.getItem(i);
            if (myItem != exceptThisItem)
            {
                myItem.setVisible(visible);
            }
        }
    }

    /**
     * Only the settings item is handled, and false is returned for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.settingbtn)
        {
            Intent settingIntent = new Intent(this, SettingActivity.class);
            startActivity(settingIntent);
        }
        return false;
    }

    @Override
    protected void onResume()
    {
        // Also runs right after onCreate, so on a fresh start the list is loaded twice.
        super.onResume();
        messages = loadNotifications();
        if (messages.size() > 0)
        {
            infoText.setVisibility(View.INVISIBLE);
        }
        adapter.setMessages(messages);
        if (!AdConfig.isAdFree)
        {
            try
            {
                // Runs only after a return from the notification access screen, with an
                // interstitial ready and enabled.
                if (adManager.isInterstitialLoaded() && returningFromSettings && interstitialEnabled)
                {
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            returningFromSettings = false;
                            showInterstitialAdIfReady();
                        }
                    }, interstitialDelay);
                    // Cleared at once, not in the delayed task, so a switch click that comes
                    // before the delay ends cannot schedule a second interstitial.
                    allowSwitchInterstitial = false;
                }
            } catch (Exception e)
            {
            }
        }

        // setMessages replaces the adapter's data, so the launch filter or the current search text
        // is applied again.
        if (isFiltered)
        {
            adapter.getFilter().filter(launchFilter);
        } else if (searchView != null)
        {
            if (searchView.getQuery() != null && searchView.getQuery().length() > 0)
            {
                adapter.getFilter().filter(searchView.getQuery());
            }
        }
    }
}
