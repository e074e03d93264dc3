/*
 * Settings screen for a tap-based screen off and on feature. The switches are restored from a
 * SharedPreferences file, and every change is written back through one shared editor. The
 * screen-off and screen-on switches start or stop a floating overlay service and a notification
 * service, and add or remove the matching overlay view. The activity binds to the overlay service,
 * publishes it in the static overlayService, and registers itself as its ServiceCallBack:
 * floatingClick locks the screen and releaseSound wakes it, each after optional sound and
 * vibration. Most service calls are posted 500 ms later, so that a freshly started service has
 * time to connect. Permissions are checked on each resume, and ads are loaded in onCreate.
 */
package comm.exadoubletap.exascreenonoff.activitiesonoff;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinSdkUtils;
import com.google.android.material.navigation.NavigationView;

import comm.exadoubletap.exascreenonoff.R;
import comm.exadoubletap.exascreenonoff.RateUsDialog;
import comm.exadoubletap.exascreenonoff.ScreenLockDialog;
import comm.exadoubletap.exascreenonoff.Util;
import comm.exadoubletap.exascreenonoff.adminpermission.PolicyManager;
import comm.exadoubletap.exascreenonoff.floatigbutton.OverlayShowingService;
import comm.exadoubletap.exascreenonoff.interfaces.ServiceCallBack;
import comm.exadoubletap.exascreenonoff.notification.NotificationAccessibilityService;
import comm.exadoubletap.exascreenonoff.notification.NotificationService;

import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener, ServiceCallBack {

    /**
     * Banner shown in the fl_adplaceholder container; created and loaded once per onCreate by
     * createMrecAd.
     */
    private MaxAdView adView;
    private MaxInterstitialAd interstitialAd;
    /**
     * Number of interstitial load failures in a row; it sets the backoff exponent and drops back
     * to 0 after a successful load.
     */
    private int retryAttempt;
    RelativeLayout rl_native_ad_holder;
    /**
     * Log tag for Util.e, equal to the fully qualified class name.
     */
    private static final String Tag = MainActivity.class.getName();
    private DrawerLayout drawer;
    /**
     * Each switch mirrors one boolean key in sharedPreferences, and this activity is the listener
     * of all of them. Any setChecked call that changes a switch's state also runs onCheckedChanged
     * with all of its side effects. This includes calls from sharePreference, the broadcast
     * receiver and checkAllPermission, not just user taps.
     */
    private Switch switchDoubleTapScreenOff, switchDoubleTapScreenOn, switchPlaySound, switchVibrate, switchFixHomeScreen,
            switchStartOnBoot, switchHideNotification;
    private SharedPreferences sharedPreferences;
    private LinearLayout linearNumberOfTabs, linearUninstallGuide, linearOnOffMainView;
    /**
     * Labels for the number-of-taps dialog, in order. Only the chosen index is stored, under
     * ON_SELECTED_TAP_NUMBER, so reordering these labels changes what a stored value means.
     */
    public static final String[] tapOptions = {"Double Tap", "Triple Tap (recommend)", "Four Times Tap", "Five Times Tap"};
    /**
     * Index into tapOptions that is pre-selected in the dialog; updated and saved when the user
     * picks an item.
     */
    private int lastOnSelectedItem;
    private LinearLayout linearOnView;
    private LinearLayout linear_lock_screen;
    ScreenLockDialog screenLockDialog;
    /**
     * Device-admin wrapper used for the admin checks, for lockNow and for disabling admin before
     * uninstall; created in onCreate before the switches are restored.
     */
    private PolicyManager policyManager;
    /**
     * One editor shared by every handler; each handler calls apply after its put calls, so nothing
     * is left unsaved between events.
     */
    private SharedPreferences.Editor editor;
    /**
     * Read by startAndStopNotificationService, which decides from it whether a start request
     * starts NotificationService or stops it.
     */
    private boolean hideNotification;
    /**
     * Static so the service stays reachable from the delayed runnables. It is null before the
     * first connection and after a disconnect, which is why each caller here checks it first.
     */
    public static OverlayShowingService overlayService;
    /**
     * Holds the result of the latest bindService call; onDestroy unbinds only when this is true.
     */
    protected boolean mOverLayBounded = false;

    ServiceConnection mOverLayConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the static reference makes the delayed runnables skip their service calls
            // after a disconnect. The binding itself stays registered until onDestroy unbinds it.
            overlayService = null;

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mOverLayBounded = true;
            // The cast assumes the service hands back its OverlayShowingService.LocalBinder, which
            // needs a binding within the same process.
            OverlayShowingService.LocalBinder mLocalBinder = (OverlayShowingService.LocalBinder) service;
            overlayService = mLocalBinder.getServerInstance();
            // Registering this activity as the callback routes the service's floatingClick and
            // releaseSound calls to the methods below.
            overlayService.setCallBack(MainActivity.this);
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(this, OverlayShowingService.class);
        // The bind flags leave out BIND_AUTO_CREATE, so binding alone never creates the service.
        // The connection only fires once the service has been started with startService. Binding
        // goes through the application context, so unbinding in onDestroy must use that same
        // context. The connection is registered from here on, connected or not.
        mOverLayBounded = getApplicationContext().bindService(intent, mOverLayConnection, Context.BIND_ADJUST_WITH_ACTIVITY);
    }

    @Override
    protected void onDestroy() {
        // unbindService throws for a connection that is not registered, so it is called only once
        // onStart has bound it.
        if (mOverLayBounded) {
            getApplicationContext().unbindService(mOverLayConnection);
        }
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }

    /**
     * Listens for the plain "disable" action and unchecks the screen-off switch. Through
     * onCheckedChanged, that removes the off view after 500 ms and stores
     * SWITCH_DOUBLE_TAP_SCREEN_OFF as false. Registered in onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("broadcast", "helloooo");
            // The receiver can outlive view setup in theory, so the switch reference is checked
            // before use.
            if (switchDoubleTapScreenOff != null) {
                switchDoubleTapScreenOff.setChecked(false);
            }

        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            Util.e(Tag, "onNewIntent ");
            Bundle extras = intent.getExtras();
            if (extras != null) {
                boolean isNotiClick = extras.getBoolean("NotiClick");
                if (isNotiClick) {
                    Util.e(Tag, "NotiClick ");
                }
            }
        }

    }

    /**
     * Builds the MREC banner, sized 300x250 dp after conversion to pixels. The container stays
     * hidden until onAdLoaded makes it visible, and a load failure hides it again, so no empty box
     * is left on screen.
     */
    void createMrecAd() {
        ViewGroup rootView = findViewById(R.id.fl_adplaceholder);

        adView = new MaxAdView(getString(R.string.mrec_applovin), MaxAdFormat.MREC, this);
        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd ad) {

            }

            public void onAdLoaded(MaxAd ad)
            {
                rootView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {

            }

            public void onAdLoadFailed(String adUnitId, MaxError error)
            {
                rootView.setVisibility(View.GONE);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {

            }

            public void onAdDisplayed(MaxAd ad) { }

            public void onAdHidden(MaxAd ad) { }

            public void onAdClicked(MaxAd ad)
            {

            }
        });

        // MREC size is 300x250 dp
        adView.setLayoutParams(new FrameLayout.LayoutParams(AppLovinSdkUtils.dpToPx(this,300), AppLovinSdkUtils.dpToPx(this,250)));
        rootView.addView(adView);
        // Hidden before loadAd, so the placeholder takes no space while the first request is in
        // flight.
        rootView.setVisibility(View.GONE);
        adView.loadAd();
    }

    /**
     * Creates the interstitial and loads it. After every hide or display failure the same object
     * reloads, so a ready ad is usually waiting when showInterstitialAd runs.
     */
    public void loadFullScreenApplovin () {
        interstitialAd = new MaxInterstitialAd( getString(R.string.fullScrennApplovin), this );
        interstitialAd.setListener( new MaxAdListener()
        {
            @Override
            public void onAdLoaded(final MaxAd maxAd )
            {
                // Reset retry attempt
                retryAttempt = 0;
            }

            @Override
            public void onAdLoadFailed(final String adUnitId, final MaxError error )
            {
                // Retry with exponentially higher delays up to a maximum delay (in this case 64 seconds)

                retryAttempt++;
                // The delay is 2 to the power of min(6, retryAttempt) seconds. The first failure
                // waits 2 s, the third waits 8 s, and the sixth and every later one wait 64 s.
                long delayMillis = TimeUnit.SECONDS.toMillis( (long) Math.pow( 2, Math.min( 6, retryAttempt ) ) );

                // The reload runs later on the same interstitialAd object. A success then resets
                // retryAttempt through onAdLoaded.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        interstitialAd.loadAd();
                    }
                }, delayMillis );
            }

            @Override
            public void onAdDisplayed(final MaxAd maxAd ) {}

            @Override
            public void onAdClicked(final MaxAd maxAd ) {}

            @Override
            public void onAdHidden(final MaxAd maxAd )
            {
                // Interstitial ad is hidden. Pre-load the next ad.
                interstitialAd.loadAd();
            }

            @Override
            public void onAdDisplayFailed(final MaxAd maxAd, final MaxError error )
            {
                // Interstitial ad failed to display. Load the next ad.
                interstitialAd.loadAd();
            }
        } );

        // Load the first ad.
        interstitialAd.loadAd();
    }

    /**
     * Shows the ad only when one is already loaded. Otherwise it does nothing and queues nothing
     * for later.
     */
    private void showInterstitialAd(){
        if(interstitialAd.isReady())
        {
            interstitialAd.showAd();
        }
    }

    /**
     * Order matters here. The views must exist and policyManager must be created before
     * sharePreference, because restoring a checked switch runs onCheckedChanged. That path calls
     * checkAllPermission, which uses both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        rl_native_ad_holder = findViewById(R.id.rl_native_ad_holder);

        createMrecAd();
        loadFullScreenApplovin();

        policyManager = new PolicyManager(this);
        findViewById();
        sharePreference();

        IntentFilter filter = new IntentFilter();
        filter.addAction("disable");
        // Registered after the switches are looked up, so the receiver finds
        // switchDoubleTapScreenOff set.
        registerReceiver(broadcastReceiver, filter);

    }

    /**
     * Sets up the toolbar and drawer, finds every row and switch, and attaches this activity as
     * their click and check listener. Listeners are attached before sharePreference sets the
     * stored states, so restoring fires the handlers.
     */
    private void findViewById() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setItemIconTintList(null);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // Tapping the toolbar navigation icon toggles the drawer: it closes the drawer when it is
        // visible and opens it otherwise.
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawer.isDrawerVisible(Gravity.START)) {
                    drawer.closeDrawer(Gravity.START);
                } else {
                    drawer.openDrawer(Gravity.START);
                }
            }
        });

        navigationView.setNavigationItemSelectedListener(this);
        screenLockDialog = new ScreenLockDialog(this);
        linearNumberOfTabs = findViewById(R.id.linear_number_of_tabs);
        linearUninstallGuide = findViewById(R.id.linear_uninstall_guide);
        linearOnView = findViewById(R.id.liner_on_view);
        linearOnOffMainView = findViewById(R.id.linear_on_off_view_main);
        linear_lock_screen = findViewById(R.id.linear_lock_screen);
        switchDoubleTapScreenOff = findViewById(R.id.switch_double_tap_screen_off);
        switchDoubleTapScreenOn = findViewById(R.id.switch_double_tap_screen_on);
        switchPlaySound = findViewById(R.id.switch_play_sound);
        switchVibrate = findViewById(R.id.switch_vibrate);
        switchFixHomeScreen = findViewById(R.id.switch_fix_home_screen);
        switchStartOnBoot = findViewById(R.id.switch_start_on_boot);
        switchHideNotification = findViewById(R.id.switch_show_notification);
        linearNumberOfTabs.setOnClickListener(this);
        linearUninstallGuide.setOnClickListener(this);
        linear_lock_screen.setOnClickListener(this);
        switchDoubleTapScreenOff.setOnCheckedChangeListener(this);
        switchDoubleTapScreenOn.setOnCheckedChangeListener(this);
        switchPlaySound.setOnCheckedChangeListener(this);
        switchVibrate.setOnCheckedChangeListener(this);
        switchFixHomeScreen.setOnCheckedChangeListener(this);
        switchStartOnBoot.setOnCheckedChangeListener(this);
        switchHideNotification.setOnCheckedChangeListener(this);

        // When the screen-on row is hidden, the on/off container is fixed at 110 dp.
        // applyDimension converts that to pixels; on a density of 2.0 it becomes 220 px.
        if (onViewByVersion()) {
            linearOnView.setVisibility(View.GONE);
            linearOnOffMainView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 110, getResources()
                            .getDisplayMetrics())));
        }
    }



    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Back closes an open drawer first. Otherwise it reads the app_rater counters, whose defaults
     * are 1 and 0, and may show the rating dialog instead of leaving. When no first launch time is
     * stored (0), app_launched is always called. Otherwise the dialog is offered only when a day
     * has passed since launch_date_time and the counts are at most 5, 2 and 2. For example, 25
     * hours later with counts 3, 1, 1 the dialog is offered; with a launch count of 6 the task
     * moves to the back instead.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerVisible(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            SharedPreferences prefs = getSharedPreferences("app_rater", Context.MODE_PRIVATE);
            int totalLaunchCount = prefs.getInt("total_launch_count", 1);
            int neverCount = prefs.getInt("never_count", 1);
            int rateCount = prefs.getInt("rate_count", 1);

            long firstLaunchDateTime = prefs.getLong("first_launch_date_time", 0);
            long launchDateTime = prefs.getLong("launch_date_time", 0);
            if (firstLaunchDateTime == 0) {
                RateUsDialog.app_launched(this, R.layout.rate_us_layout, R.id.never, R.id.remindme, R.id.rate_now);
            } else if (System.currentTimeMillis() >= launchDateTime + DateUtils.DAY_IN_MILLIS && totalLaunchCount <= 5 && neverCount <= 2 && rateCount <= 2) {


                RateUsDialog.app_launched(this, R.layout.rate_us_layout, R.id.never, R.id.remindme, R.id.rate_now);
            } else {
                // moveTaskToBack keeps the activity alive rather than finishing it, so the binding
                // and the receiver stay in place.
                moveTaskToBack(true);
            }

        }

    }


    /**
     * Restores every switch from DoubleTapScreenOnOffSharePreference. The fix-home-screen switch
     * defaults to on; the others default to off. A state that differs from the layout's runs the
     * full onCheckedChanged path, so a saved true for screen off rechecks permissions and may
     * start services.
     */
    private void sharePreference() {
        sharedPreferences = getSharedPreferences("DoubleTapScreenOnOffSharePreference", Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
        boolean switchDoubleTapStatusOff = sharedPreferences.getBoolean("SWITCH_DOUBLE_TAP_SCREEN_OFF", false);

        if (switchDoubleTapStatusOff) {
            switchDoubleTapScreenOff.setChecked(true);
        } else {
            switchDoubleTapScreenOff.setChecked(false);
        }

        boolean switchDoubleTapStatusOn = sharedPreferences.getBoolean("SWITCH_DOUBLE_TAP_SCREEN_ON", false);

        if (switchDoubleTapStatusOn) {
            switchDoubleTapScreenOn.setChecked(true);
        } else {
            switchDoubleTapScreenOn.setChecked(false);
        }
        boolean switchPlaySoundStatus = sharedPreferences.getBoolean("SWITCH_PLAY_SOUND", false);

        if (switchPlaySoundStatus) {
            switchPlaySound.setChecked(true);
        } else {
            switchPlaySound.setChecked(false);
        }
        boolean switchvibrateStatus = sharedPreferences.getBoolean("SWITCH_VIBRATE", false);

        if (switchvibrateStatus) {
            switchVibrate.setChecked(true);
        } else {
            switchVibrate.setChecked(false);
        }
        boolean switchFixHomeScreenStatus = sharedPreferences.getBoolean("SWITCH_FIX_HOME_SCREEN", true);

        if (switchFixHomeScreenStatus) {
            switchFixHomeScreen.setChecked(true);
        } else {
            switchFixHomeScreen.setChecked(false);
        }
        boolean swithStartOnBootStatus = sharedPreferences.getBoolean("SWITCH_START_ON_BOOT", false);

        if (swithStartOnBootStatus) {
            switchStartOnBoot.setChecked(true);
        } else {
            switchStartOnBoot.setChecked(false);
        }
        // Loaded here and kept in step by the hide-notification switch.
        hideNotification = sharedPreferences.getBoolean("SWITCH_HIDE_NOTIFICATION", false);

        if (hideNotification) {
            switchHideNotification.setChecked(true);
        } else {
            switchHideNotification.setChecked(false);
        }
        // An index into tapOptions. The default 0 selects "Double Tap", and the stored value must
        // stay within 0..3.
        lastOnSelectedItem = sharedPreferences.getInt("ON_SELECTED_TAP_NUMBER", 0);
    }



    /**
     * Paces the interstitial in the first-enable branch. Counting runs 0 (show, reset), 1, 2, 3
     * (show, reset), so an ad is tried on the first pass and on every third pass after it.
     */
    int count = 0;
    @Override
    protected void onResume() {
        super.onResume();
        checkAllPermission(false);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Handles drawer items: rate opens the rating dialog, share sends a text chooser, more opens
     * the developer's store page, and privacy opens PrivacyPolicyActivity. Every item closes the
     * drawer, and returning true marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_rate) {
            RateUsDialog.showRateDialog(this, R.layout.rate_us_layout, R.id.never, R.id.remindme, R.id.rate_now, true);

        } else if (id == R.id.nav_share) {
            // Any exception while building or starting the share chooser is caught and ignored, so
            // a failure leaves the user on this screen.
            try {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                String sAux = "Download " + getResources().getString(R.string.app_name) + " app from   - https://play.google.com/store/apps/details?id=" + getPackageName();
                i.putExtra(Intent.EXTRA_TEXT, sAux);
                startActivity(Intent.createChooser(i, "Share Application"));
            } catch (Exception e) {

            }
        } else if (id == R.id.nav_more) {
            // The developer id comes from a string resource and is appended to the store query
            // URL.
            String devName = getString(R.string.developer_id);
            Intent intent_myapps = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("https://play.google.com/store/apps/developer?id=" + devName));
            startActivity(intent_myapps);

        } else if (id == R.id.nav_privacy) {
            startActivity(new Intent(this, PrivacyPolicyActivity.class));

        }

        drawer.closeDrawer(Gravity.START);
        return true;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linear_number_of_tabs:
                singleChooseDialog();
                break;
            case R.id.linear_uninstall_guide:
                if (policyManager.isAdminActive()) {
                    uninstallAppGuideDialog();
                } else {
                    Toast.makeText(MainActivity.this, "Administrator permission not activate.", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.linear_lock_screen:
                // Last case, so it needs no break.
                screenLockDialog.show();

        }

    }

    /**
     * Single-choice dialog of tapOptions, pre-selected at lastOnSelectedItem. Picking an item
     * saves its index at once and closes the dialog, while Cancel leaves the stored value as it
     * was. Stored indexes therefore stay within 0..3.
     */
    private void singleChooseDialog() {


        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Number of taps");

        builder.setSingleChoiceItems(tapOptions, lastOnSelectedItem,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int selectedIndex) {
                        lastOnSelectedItem = selectedIndex;

                        editor.putInt("ON_SELECTED_TAP_NUMBER", lastOnSelectedItem);

                        editor.apply();
                        dialogInterface.dismiss();
                    }
                });

        builder.setNegativeButton(getResources().getString(R.string.admin_permission_activated_dialog_CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.switch_double_tap_screen_off:
                if (isChecked) {
                    Log.e("isChecked","heya");
                    // With true, a missing grant opens PermissionActivity2 and unchecks this
                    // switch before returning false. That unchecking re-enters this handler with
                    // isChecked false.
                    boolean checked = checkAllPermission(true);
                    if (checked) {
                        // When screen on is already checked, that switch has already started the
                        // services, so only the off view is needed.
                        if (!switchDoubleTapScreenOn.isChecked()) {
                            // ONLY_FIRST_TIME_CALL defaults to true, and it is cleared after the
                            // first enable from either screen switch. Later enables start the
                            // services only when OverlayShowingService is not already running.
                            if (sharedPreferences.getBoolean("ONLY_FIRST_TIME_CALL", true)) {

                                if(count%3 == 0){

                                    showInterstitialAd();
                                    count = 0;
                                }
                                count++;
                                // Starting the overlay service also rebinds through onStart. The
                                // runnable runs 500 ms later and adds the view only if the
                                // connection has set overlayService by then.
                                startAndStopFloatingService(true);
                                startAndStopNotificationService(true);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (overlayService != null) {
                                            overlayService.doubleTapOffView();
                                        }
                                    }
                                }, 500);
                                editor.putBoolean("ONLY_FIRST_TIME_CALL", false);
                                editor.apply();
                            } else if (!isMyServiceRunning(OverlayShowingService.class)) {
                                startAndStopFloatingService(true);
                                startAndStopNotificationService(true);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (overlayService != null) {
                                            overlayService.doubleTapOffView();

                                        }
                                    }
                                }, 500);
                            }
                        } else if (overlayService != null) {
                            // The screen-on path started the services but leaves the off view to
                            // this switch.
                            overlayService.doubleTapOffView();
                        }

                    } else {
                        // Without every permission the view is added only while the switch is still
                        // on; checkAllPermission unchecks it when the checklist is what is missing.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (overlayService != null && switchDoubleTapScreenOff.isChecked()) {
                                    overlayService.doubleTapOffView();

                                }
                            }
                        }, 500);


                    }
                    // Saves the switch's current state rather than true, because
                    // checkAllPermission may already have unchecked it.
                    editor.putBoolean("SWITCH_DOUBLE_TAP_SCREEN_OFF", switchDoubleTapScreenOff.isChecked());
                    // With notifications hidden, any NotificationService still running is stopped
                    // after enabling.
                    if (switchHideNotification.isChecked()) {
                        if (isMyServiceRunning(NotificationService.class)) {
                            stopService(new Intent(this, NotificationService.class));
                        }
                    }
                } else {
                    // If screen on is also off, the off view is removed and both services stop.
                    // Otherwise only the view goes, and the services keep serving the screen-on
                    // feature. Both branches do nothing when overlayService is still null after
                    // 500 ms.
                    if (!switchDoubleTapScreenOn.isChecked()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (overlayService != null) {
                                    overlayService.removeDoubleTapOffView();
                                    startAndStopFloatingService(false);
                                    startAndStopNotificationService(false);
                                }
                            }
                        }, 500);

                    } else {

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (overlayService != null) {
                                    overlayService.removeDoubleTapOffView();
                                }
                            }
                        }, 500);


                    }
                    editor.putBoolean("SWITCH_DOUBLE_TAP_SCREEN_OFF", false);
                }
                editor.apply();
                break;
            case R.id.switch_double_tap_screen_on:
                // Mirrors the screen-off path without a permission check and without adding a view
                // here. The start itself is posted 500 ms later.
                if (isChecked) {
                    // With screen off already on, the services are running, so only the preference
                    // is saved.
                    if (!switchDoubleTapScreenOff.isChecked()) {
                        if (sharedPreferences.getBoolean("ONLY_FIRST_TIME_CALL", true)) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startAndStopFloatingService(true);
                                    startAndStopNotificationService(true);
                                }
                            }, 500);
                            editor.putBoolean("ONLY_FIRST_TIME_CALL", false);
                            editor.apply();
                        } else if (!isMyServiceRunning(OverlayShowingService.class)) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startAndStopFloatingService(true);
                                    startAndStopNotificationService(true);
                                }
                            }, 500);

                        }
                    }
                    // Saved as true unconditionally, since this path has nothing that can uncheck
                    // the switch.
                    editor.putBoolean("SWITCH_DOUBLE_TAP_SCREEN_ON", true);
                } else {
                    // The services stop only when screen off is also off. Both paths remove the on
                    // view if the service is connected.
                    if (!switchDoubleTapScreenOff.isChecked()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (overlayService != null) {
                                    overlayService.removeDoubleTapOnView();
                                    startAndStopFloatingService(false);
                                    startAndStopNotificationService(false);
                                }
                            }
                        }, 500);

                    } else {

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (overlayService != null) {
                                    overlayService.removeDoubleTapOnView();
                                }
                            }
                        }, 500);
                    }
                    editor.putBoolean("SWITCH_DOUBLE_TAP_SCREEN_ON", false);
                }
                editor.apply();
                break;
            // The sound and vibrate switches are read back by floatingClick and releaseSound,
            // which check the switches themselves rather than these keys.
            case R.id.switch_play_sound:
                if (isChecked) {
                    editor.putBoolean("SWITCH_PLAY_SOUND", true);
                } else {
                    editor.putBoolean("SWITCH_PLAY_SOUND", false);
                }
                editor.apply();
                break;
            case R.id.switch_vibrate:
                if (isChecked) {
                    editor.putBoolean("SWITCH_VIBRATE", true);
                } else {
                    editor.putBoolean("SWITCH_VIBRATE", false);
                }
                editor.apply();
                break;
            case R.id.switch_fix_home_screen:
                if (isChecked) {
                    editor.putBoolean("SWITCH_FIX_HOME_SCREEN", true);
                } else {
                    editor.putBoolean("SWITCH_FIX_HOME_SCREEN", false);
                }
                editor.apply();
                break;
            case R.id.switch_start_on_boot:
                if (isChecked) {
                    editor.putBoolean("SWITCH_START_ON_BOOT", true);
                } else {
                    editor.putBoolean("SWITCH_START_ON_BOOT", false);
                }
                editor.apply();
                break;
            // Checked means hide. NotificationService is stopped or started right away, whatever
            // the state of the screen switches.
            case R.id.switch_show_notification:
                if (isChecked) {
                    //if running notification service then need to stop
                    if (isMyServiceRunning(NotificationService.class)) {
                        stopService(new Intent(this, NotificationService.class));
                    }
                    editor.putBoolean("SWITCH_HIDE_NOTIFICATION", true);

                } else {
                    //else need to run notification service
                    if (!isMyServiceRunning(NotificationService.class)) {
                        startService(new Intent(this, NotificationService.class));
                    }
                    editor.putBoolean("SWITCH_HIDE_NOTIFICATION", false);

                }
                // Updated so that later startAndStopNotificationService calls follow the new
                // setting.
                hideNotification = isChecked;
                editor.apply();
        }
    }

    /**
     * Non-cancelable dialog explaining that admin must be deactivated before uninstalling.
     * Deactivate Now disables admin, opens PermissionActivity and finishes this activity; Cancel
     * only closes the dialog.
     */
    private void uninstallAppGuideDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Before uninstall, you need to deactivate this app from the device administrator by clicking Deactivate Now.")
                .setCancelable(false)
                .setPositiveButton("Deactivate Now", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        policyManager.disableAdmin();
                        Intent intent = new Intent(MainActivity.this, PermissionActivity.class);
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.admin_permission_activated_dialog_CANCEL), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * Looks for a running service whose class name equals serviceClass's name. From Android O the
     * platform lists only the caller's own services, which is all this check needs.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * mPlayerOn is created by floatingClick and mPlayerOff by releaseSound. Both load the same
     * sound resource.
     */
    private MediaPlayer mPlayerOff, mPlayerOn;

    @Override
    public void floatingClick(boolean isClick) {
        if (policyManager != null) {
            // The sound players alternate: both earlier players are released before a new one is
            // created here, whether sound is enabled or not.
            if (mPlayerOff != null) {
                mPlayerOff.release();
            }
            if (mPlayerOn != null) {
                mPlayerOn.release();
            }

            // A new player is created on every call, even when sound is off, so the next call has
            // one to release.
            mPlayerOn = MediaPlayer.create(MainActivity.this, R.raw.iphone_lock);

            if (switchVibrate.isChecked() && switchPlaySound.isChecked()) {
                mPlayerOn.start();
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE));
                    lockTheScreen();
                } else {
                    //deprecated in API 26
                    vibrator.vibrate(150);
                    lockTheScreen();
                }
            } else if (switchVibrate.isChecked()) {
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE));
                    lockTheScreen();
                } else {
                    //deprecated in API 26
                    vibrator.vibrate(150);
                    lockTheScreen();
                }

            } else if (switchPlaySound.isChecked()) {
                mPlayerOn.start();
                lockTheScreen();
            } else {
                lockTheScreen();
            }
        }
    }

    /**
     * SCREEN_LOCK_METHOD defaults to 1, which covers the screen with the overlay's black layout.
     * Any other stored value, such as 2, uses the device-admin lockNow instead.
     */
    private void lockTheScreen(){
        int lockMethodFlag = sharedPreferences.getInt("SCREEN_LOCK_METHOD",1);
        Log.e("here","hello"+lockMethodFlag);
        if(lockMethodFlag == 1) {
            overlayService.addBlackLayout();
        } else {
            policyManager.lockNow();
        }
    }

    @Override
    public void releaseSound() {
        if (policyManager != null) {
            if (mPlayerOn != null) {
                mPlayerOn.release();
            }
            if (mPlayerOff != null) {
                mPlayerOff.release();
            }
            mPlayerOff = MediaPlayer.create(MainActivity.this, R.raw.iphone_lock);

            if (switchVibrate.isChecked() && switchPlaySound.isChecked()) {
                mPlayerOff.start();
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE));
                    screenOn();
                } else {
                    //deprecated in API 26
                    vibrator.vibrate(150);
                    screenOn();
                }
            } else if (switchVibrate.isChecked()) {
                Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(150, VibrationEffect.DEFAULT_AMPLITUDE));
                    screenOn();
                } else {
                    //deprecated in API 26
                    vibrator.vibrate(150);
                    screenOn();
                }
            } else if (switchPlaySound.isChecked()) {
                mPlayerOff.start();
                screenOn();
            } else {
                screenOn();
            }
        }
    }

    /**
     * Wakes the device by disabling the keyguard through a KeyguardLock and acquiring a full wake
     * lock. ACQUIRE_CAUSES_WAKEUP turns the screen on as the lock is taken, and ON_AFTER_RELEASE
     * keeps it lit briefly after release.
     */
    private void screenOn() {
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);

        @SuppressLint("MissingPermission")
        KeyguardManager.KeyguardLock keyguardLock = keyguardManager.newKeyguardLock("MyKeyguardLock");

        keyguardLock.disableKeyguard();
        @SuppressLint("InvalidWakeLockTag")
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyWakeLock");
        wakeLock.acquire(0);
    }

    /**
     * Starts or stops OverlayShowingService through the application context. After a start,
     * onStart is called to bind again, because the binding does not auto-create the service and
     * only connects once it is started. Stopping does not unbind.
     */
    private void startAndStopFloatingService(boolean isRun) {
        if (isRun) {

            Intent intent = new Intent(getApplicationContext(), OverlayShowingService.class);
            getApplicationContext().startService(intent);
            onStart();

        } else {
            Intent intent = new Intent(getApplicationContext(), OverlayShowingService.class);
            getApplicationContext().stopService(intent);

        }
    }

    /**
     * A start request starts NotificationService unless notifications are hidden, in which case it
     * stops it instead. A stop request always stops it.
     */
    private void startAndStopNotificationService(boolean isRun) {
        if (isRun) {
            if (hideNotification) {
                Intent intent = new Intent(getApplicationContext(), NotificationService.class);
                getApplicationContext().stopService(intent);

            } else {
                Intent intent = new Intent(getApplicationContext(), NotificationService.class);
                getApplicationContext().startService(intent);
            }
        } else {
            Intent intent = new Intent(getApplicationContext(), NotificationService.class);
            getApplicationContext().stopService(intent);

        }
    }

    /**
     * Returns true only when every grant needed on this API level is present. From Android M,
     * missing overlay or write-settings grants finish this activity and open PermissionActivity.
     * Missing accessibility service, usage stats access or device admin unchecks the screen-off
     * switch, and opens PermissionActivity2 only when closeDialog is true. Below M the overlay
     * checks are skipped, and below Lollipop usage stats is skipped too.
     */
    private boolean checkAllPermission(boolean closeDialog) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.e("perms", Util.isOverlayPermissionEnabled(this) + "," + Util.canWriteSettings(this));
            if (!Util.isOverlayPermissionEnabled(this) || !Util.canWriteSettings(this)) {
                startActivity(new Intent(this, PermissionActivity.class));
                finish();
                return false;
            } else if (!Util.isAccessibilityServiceEnabled(this, NotificationAccessibilityService.class) ||
                    !Util.isUsageStatsPermission(this) || !Util.isAdministratorPermission(policyManager)) {
                // Unchecking here re-enters onCheckedChanged, which removes the off view and saves
                // false.
                if (switchDoubleTapScreenOff.isChecked()) {
                    switchDoubleTapScreenOff.setChecked(false);
                }
                if (closeDialog)
                    startActivity(new Intent(this, PermissionActivity2.class));
                return false;
            }
            return true;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!Util.isAccessibilityServiceEnabled(this, NotificationAccessibilityService.class) ||
                    !Util.isUsageStatsPermission(this) || !Util.isAdministratorPermission(policyManager)) {
                if (switchDoubleTapScreenOff.isChecked()) {
                    switchDoubleTapScreenOff.setChecked(false);
                }
                if (closeDialog)

                    startActivity(new Intent(this, PermissionActivity2.class));
                return false;
            }
            return true;
        } else {
            if (!Util.isAccessibilityServiceEnabled(this, NotificationAccessibilityService.class)
                    || !Util.isAdministratorPermission(policyManager)) {
                if (switchDoubleTapScreenOff.isChecked()) {
                    switchDoubleTapScreenOff.setChecked(false);
                }
                if (closeDialog)
                    startActivity(new Intent(this, PermissionActivity2.class));
                return false;
            }
            return true;
        }

    }

    // From Android O on, the screen-on view is hidden
    public final boolean onViewByVersion() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            return true;
        return false;
    }
}
