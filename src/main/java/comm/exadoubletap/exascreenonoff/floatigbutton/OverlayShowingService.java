/*
 * Runs a started and bindable service that puts invisible one-pixel windows carrying
 * HomeScreenTouch listeners on screen, and turns the screen off or back on when screenOffCallBack
 * is called. Turning it off either shows a full-screen black overlay and sets the system screen
 * timeout to one second, or calls policyManager.lockNow, depending on SCREEN_LOCK_METHOD; turning
 * it on disables the keyguard and takes a waking wake lock. onCreate registers receivers for
 * screen on/off and two in-app actions, and saves the current timeout, which removeView writes
 * back. screenOffCallBack and ScreenActionReceiver share the firstTime and screenIsNotOn flags,
 * which make successive events alternate between locking and waking and decide when the touch
 * views are added or removed.
 */
package comm.exadoubletap.exascreenonoff.floatigbutton;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.List;

import comm.exadoubletap.exascreenonoff.HomeScreenTouch;
import comm.exadoubletap.exascreenonoff.R;
import comm.exadoubletap.exascreenonoff.Util;
import comm.exadoubletap.exascreenonoff.adminpermission.PolicyManager;
import comm.exadoubletap.exascreenonoff.interfaces.ServiceCallBack;
import comm.exadoubletap.exascreenonoff.notification.NotificationAccessibilityService;
import comm.exadoubletap.exascreenonoff.notification.NotificationService;
import comm.exadoubletap.exascreenonoff.notification.Notifications;

public class OverlayShowingService extends Service {
    private final IBinder mBinder = new LocalBinder();
    /**
     * Static, so it is shared by every instance and readable without a reference to the service;
     * it is true from a successful addView of the black layer until a successful removeView, and
     * addBlackLayout does nothing while it is true.
     */
    public static boolean isViewLocked = false;
    private LinearLayout linearDoubleTapOn;
    private LinearLayout linearDoubleTapOff;
    private ScreenActionReceiver screenActionReceiver = null;
    private WindowManager windowManager;
    /**
     * Window type for the black layer: TYPE_APPLICATION_OVERLAY from API 26, TYPE_SYSTEM_ALERT
     * below; set in onCreate and again in addBlackLayout.
     */
    private int LAYOUT_FLAG;
    RelativeLayout mView;
    private MediaPlayer mPlayerOn;
    private MediaPlayer mPlayerOff;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private PolicyManager policyManager;
    /**
     * Screen timeout in milliseconds, read in onCreate; it stays 0 if the setting cannot be read,
     * and removeView writes this value back either way.
     */
    int originalScreenTimeOut = 0;
    private boolean isAdded = false;
    /**
     * Handles the in-app "disable" action by taking down both touch views; removing the off view
     * also removes the black layer when one is shown.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            removeDoubleTapOnView();
            removeDoubleTapOffView();
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Bound clients get a LocalBinder, whose getServerInstance hands back this object for
        // direct method calls, which works only for clients in the same process.
        return mBinder;
    }

    public class LocalBinder extends Binder {
        public OverlayShowingService getServerInstance() {
            return OverlayShowingService.this;
        }
    }

    public void setCallBack(ServiceCallBack callback) {
    }

    /**
     * Returns true only when an enabled accessibility service matches both this app's package and
     * the given class's fully qualified name; an empty list gives false.
     */
    public boolean isAccessibilityServiceEnabled(Context context, Class<? extends AccessibilityService> accessibilityService) {
        AccessibilityManager accessibilityManager = (AccessibilityManager)context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // The all-bits mask is passed as the feedback filter, so enabled services of every
        // feedback type are listed.
        List<AccessibilityServiceInfo> accessibilityServices = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityEvent.TYPES_ALL_MASK) ;
        for (AccessibilityServiceInfo service : accessibilityServices) {
            ServiceInfo serviceInfo = service.getResolveInfo().serviceInfo;
            if (serviceInfo.packageName.equals(context.getPackageName())
                    && serviceInfo.name.equals(accessibilityService.getName()))
                return true;
        }

        return false;
    }

    /**
     * When the accessibility service is off, NotificationService is started with a plain
     * startService on every start command. START_STICKY lets the system recreate the service after
     * it is killed and call this with a null intent, which the null check turns into a start that
     * adds no overlay.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("boot_12","start_received" );
        if (!isAccessibilityServiceEnabled(OverlayShowingService.this, NotificationAccessibilityService.class)){
            Intent notificationIntent = new Intent(OverlayShowingService.this,
                    NotificationService.class);
            startService(notificationIntent);

        }
        if (intent != null && intent.getBooleanExtra("addView",false)) {
            // addView comes from MyService's startForegroundService, which must be answered with
            // startForeground. The service leaves the foreground at once: the notification is
            // NotificationService's, and it is started after this one.
            Notifications notifications = new Notifications(this);
            startForeground(notifications.getNotificationId(), notifications.getNotification());
            stopForeground(true);
            doubleTapOffView();
        }
        return START_STICKY;
    }

    /**
     * Sets up the state every other method relies on: preferences and editor, both receivers, the
     * saved timeout and the window manager.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        policyManager = new PolicyManager(this);
        preferences = getSharedPreferences("DoubleTapScreenOnOffSharePreference",
                MODE_PRIVATE);
        editor = preferences.edit();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction("Remove View");
        intentFilter.setPriority(100);
        screenActionReceiver = new ScreenActionReceiver();
        // Registered as not exported, so the custom "Remove View" and "disable" actions are
        // received only when sent from this app, while the system screen on and off broadcasts
        // still arrive.
        ContextCompat.registerReceiver(this, screenActionReceiver, intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
        IntentFilter disable_filter = new IntentFilter();
        disable_filter.addAction("disable");
        ContextCompat.registerReceiver(this, broadcastReceiver, disable_filter,
                ContextCompat.RECEIVER_NOT_EXPORTED);
        try {
            originalScreenTimeOut = Settings.System.getInt(getContentResolver(),
                    android.provider.Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        windowManager = ((WindowManager) getSystemService(Context.WINDOW_SERVICE));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            this.LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
    }

    /**
     * Adds a 1x1 window at the top-left corner. With FLAG_WATCH_OUTSIDE_TOUCH its listener also
     * gets an ACTION_OUTSIDE event for touches outside it, and FLAG_NOT_FOCUSABLE lets those
     * touches and key input go on to the windows behind. Each call builds a new view and
     * overwrites linearDoubleTapOff, so the remove methods reach only the latest one.
     */
    public void doubleTapOffView() {
        linearDoubleTapOff = new LinearLayout(OverlayShowingService.this);
        // Below API 26 the type is TYPE_SYSTEM_ERROR, not the TYPE_SYSTEM_ALERT held in
        // LAYOUT_FLAG.
        WindowManager.LayoutParams localLayoutParams1 = new WindowManager.LayoutParams(
                1, 1,
                flagByVersion() ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        localLayoutParams1.gravity = Gravity.START | Gravity.TOP;
        // The listener is set only after addView returns; HomeScreenTouch gets this service both
        // as its Context and as a second argument.
        if (windowManager != null && linearDoubleTapOff != null) {
            windowManager.addView(linearDoubleTapOff, localLayoutParams1);
            linearDoubleTapOff.setOnTouchListener(new HomeScreenTouch(OverlayShowingService.this, OverlayShowingService.this));
        }

    }

    /**
     * A null window token means the view is not attached, either never added or already removed,
     * so nothing is done; the disable receiver, screenOffCallBack and onDestroy can therefore call
     * this in any order.
     */
    public void removeDoubleTapOffView() {
        if (windowManager != null && linearDoubleTapOff != null) {
            if (linearDoubleTapOff.getWindowToken() != null) {
                try {
                    windowManager.removeViewImmediate(linearDoubleTapOff);
                    // The black layer goes with it, through removeView, which also restores the
                    // timeout and clears isViewLocked.
                    removeView();
                } catch (IllegalArgumentException e) {
                    Util.e("view", "off view not found");
                }
            }
        }
    }

    /**
     * Covers the whole display with an opaque black window and shortens the system timeout so the
     * device sleeps soon after.
     */
    public void addBlackLayout() {
        if (!isViewLocked) {
            mView = new RelativeLayout(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mView.setTranslationZ(350);
            }
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            int height = metrics.heightPixels;
            int width = metrics.widthPixels;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                this.LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            mView.setBackgroundColor(Color.parseColor("#000000"));
            // The height adds the bar heights and 100 extra pixels so the layer also spans the
            // bars: with heightPixels 2280, a 63 px status bar and a 126 px navigation bar it is
            // 2280 + 189 + 100 = 2569.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, height + getSystemBarsHeight() + 100, LAYOUT_FLAG,
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT
            );
            // Asks for the lowest screen and button brightness while this window is shown.
            params.screenBrightness = 0f;
            params.buttonBrightness = 0f;
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;

            // isViewLocked is set before the settings write, so if putInt throws, the layer stays
            // up and flagged while the old timeout remains; removeView still takes the layer down
            // and writes the saved value.
            try {
                windowManager.addView(mView, params);
                isViewLocked = true;
                // This needs WRITE_SETTINGS granted by the user, or putInt throws
                // SecurityException. It runs only once the layer is shown.
                Settings.System.putInt(getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT,
                        1000);
            } catch (Exception e) {
                Log.e("error", e.getMessage() + " a");
            }
        }
    }

    /**
     * Removes the layer, then restores the saved timeout. If the removal throws, isViewLocked
     * stays true and the layer counts as still shown.
     */
    public void removeView() {
        if (isViewLocked) {
            try {
                windowManager.removeViewImmediate(mView);
                isViewLocked = false;
                Settings.System.putInt(getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT,
                        originalScreenTimeOut);
            } catch (Exception e) {
                Log.e("Error", e.getMessage() + " a");
            }
        }
    }

    /**
     * Adds the navigation bar and status bar heights in pixels from the framework dimens; when
     * navigation_bar_height is not found the status bar is not counted either and the result is 0.
     */
    public int getSystemBarsHeight(){
        Resources resources = getResources();
        int navbar = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int statusbar = resources.getIdentifier("status_bar_height", "dimen", "android");
        int navigationHeight = 0;
        if (navbar > 0){
            navigationHeight = resources.getDimensionPixelSize(navbar);
            navigationHeight = navigationHeight + resources.getDimensionPixelSize(statusbar);
        }
        return navigationHeight;
    }

    /**
     * Adds a second 1x1 top-left window whose flags turn the screen on and keep it on while the
     * window exists, pass touches outside it to the windows behind, and dim what lies behind it at
     * zero screen and button brightness.
     */
    public void doubleTapOnView() {
        linearDoubleTapOn = new LinearLayout(OverlayShowingService.this);
        WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(
                1, 1,
                flagByVersion() ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |
                        WindowManager.LayoutParams.FLAG_DIM_BEHIND |
                        WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON,
                PixelFormat.TRANSLUCENT);
        // FLAG_TRANSLUCENT_NAVIGATION exists only from API 19, hence the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            localLayoutParams.flags |=
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        }
        localLayoutParams.gravity = Gravity.START | Gravity.TOP;
        localLayoutParams.screenBrightness = 0f;
        localLayoutParams.buttonBrightness = 0f;
        if (windowManager != null && linearDoubleTapOn != null) {
            windowManager.addView(linearDoubleTapOn, localLayoutParams);
            linearDoubleTapOn.setOnTouchListener(new HomeScreenTouch(OverlayShowingService.this,OverlayShowingService.this));
        }
    }

    /**
     * Unlike removeDoubleTapOffView, this leaves the black layer in place.
     */
    public void removeDoubleTapOnView() {
        if (windowManager != null && linearDoubleTapOn!= null) {
            if (linearDoubleTapOn.getWindowToken() != null) {
                try {
                    windowManager.removeViewImmediate(linearDoubleTapOn);
                } catch (IllegalArgumentException e) {
                    Util.e("view", "on view not found");
                }
            }
        }
    }

    /**
     * Stores ONLY_FIRST_TIME_CALL as true, then unregisters both receivers; screenActionReceiver
     * is null only if onCreate did not reach its registration.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        editor.putBoolean("ONLY_FIRST_TIME_CALL", true);
        editor.apply();
        if (screenActionReceiver != null) {
            unregisterReceiver(screenActionReceiver);
        }
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        // The touch views and the black layer go with the service, and the timeout comes back.
        removeDoubleTapOnView();
        removeDoubleTapOffView();
        removeView();
    }

    /**
     * Reacts to screen on, screen off and the in-app "Remove View" action; each of the three first
     * removes the black layer, which also restores the saved timeout.
     */
    public class ScreenActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                removeView();
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                removeView();
                // check if double tap screen on is enabled
                boolean screenOnBtnStat = preferences.getBoolean("SWITCH_DOUBLE_TAP_SCREEN_ON",false);
                // A screen off does more only when SWITCH_DOUBLE_TAP_SCREEN_ON is set. With
                // screenIsNotOn true, as left by screenOffCallBack, the touch views are added 100
                // ms later on the main thread's looper and both flags are cleared, so firstTime
                // false makes the next screenOffCallBack wake the screen. With screenIsNotOn
                // false, meaning a second screen off with no callback in between, the flags are
                // reset and the screen is woken through releaseSound.
                if (screenOnBtnStat){
                    // check if the screen is really not on
                    if (screenIsNotOn){
                        // add the touch views after 100 milliseconds

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                firstTime = false;
                                screenIsNotOn = false;
                                // Here you can check the value true to determine if double
                                // tap screen off is enabled.
                                boolean screenOffBtnStat = preferences.getBoolean("SWITCH_DOUBLE_TAP_SCREEN_OFF",
                                        false);
                                if (!screenOffBtnStat){
                                    // The off view is added only when SWITCH_DOUBLE_TAP_SCREEN_OFF
                                    // is false, matching the removals elsewhere that also run only
                                    // when that switch is false.
                                    doubleTapOffView();
                                }
                                doubleTapOnView();

                                Util.e("service",
                                        "ACTION_SCREEN_OFF screen is on after 100 milliseconds...");
                            }
                        },100);
                    }else {
                        // reset the state for the next screen off
                        firstTime = true;
                        screenIsNotOn = true;
                        removeDoubleTapOnView();

                        // Here you can check the value true to determine if double
                        // tap screen off is enabled.
                        boolean screenOffBtnStat = preferences.getBoolean("SWITCH_DOUBLE_TAP_SCREEN_OFF",
                                false);
                        if (!screenOffBtnStat){
                            removeDoubleTapOffView();
                        }

                        releaseSound();
                    }
                }
            }else if (action.equals("Remove View")){
                removeView();
            }
        }
    }

    /**
     * The same API 26 test that picks LAYOUT_FLAG, used when building the two touch windows.
     */
    public final boolean flagByVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * Plays the sound and/or vibrates for 150 ms according to the switches, then always locks. Both
     * earlier players are released, and mPlayerOn is recreated on every call.
     */
    private void handleFloatingClick(boolean isClick) {
        Log.e("gereeeee", "asdasd"+ (policyManager != null));
        // The chosen feedback is started and lockTheScreen follows at once, so the 150 ms
        // vibration and the sound play during the lock rather than finishing before it.
        if (policyManager != null) {
            boolean vibrationSettings = preferences.getBoolean("SWITCH_VIBRATE",
                    false);
            boolean playSound = preferences.getBoolean("SWITCH_PLAY_SOUND",
                    false);
            if (mPlayerOff != null){
                mPlayerOff.release();
            }
            if (mPlayerOn != null){
                mPlayerOn.release();
            }
            mPlayerOn = MediaPlayer.create(this, R.raw.iphone_lock);
            // check if vibration is enabled
            if (vibrationSettings && playSound){
                mPlayerOn.start();
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(150,
                            VibrationEffect.DEFAULT_AMPLITUDE));
                    lockTheScreen();
                } else {
                    v.vibrate(150);
                    lockTheScreen();
                }
            }else if (vibrationSettings){
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(150,
                            VibrationEffect.DEFAULT_AMPLITUDE));
                    lockTheScreen();
                } else {
                    v.vibrate(150);
                    lockTheScreen();
                }
            }else if (playSound){
                mPlayerOn.start();
                lockTheScreen();
            } else {
                lockTheScreen();
            }
        }
    }

    private void lockTheScreen(){
        // Value 1, also the default when nothing is stored, shows the black layer; any other value
        // calls policyManager.lockNow and the black layer is not used.
        int selectedRadioBtn = preferences.getInt("SCREEN_LOCK_METHOD", 1);
        Log.e("here", "hello" + selectedRadioBtn);
        if (selectedRadioBtn == 1){
            addBlackLayout();
        }else {
            Log.e("here", "lock");
            policyManager.lockNow();
        }
    }

    /**
     * Mirrors handleFloatingClick but ends by waking the screen.
     */
    private void releaseSound(){
        // Releases both players and creates mPlayerOff, so after either this or
        // handleFloatingClick at most one of the two players is still usable.
        if (policyManager != null) {
            boolean vibrationSettings = preferences.getBoolean("SWITCH_VIBRATE",
                    false);
            boolean playSound = preferences.getBoolean("SWITCH_PLAY_SOUND",
                    false);

            if (mPlayerOn != null){
                mPlayerOn.release();
            }
            if (mPlayerOff != null){
                mPlayerOff.release();
            }
            mPlayerOff = MediaPlayer.create(this, R.raw.iphone_lock);
            // check if vibration is enabled
            if (vibrationSettings && playSound){
                mPlayerOff.start();
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(150,
                            VibrationEffect.DEFAULT_AMPLITUDE));
                    screenOn();
                } else {
                    v.vibrate(150);
                    screenOn();
                }
            }else if (vibrationSettings){
                Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(150,
                            VibrationEffect.DEFAULT_AMPLITUDE));
                    screenOn();
                } else {

                    v.vibrate(150);
                    screenOn();
                }
            }else if (playSound){
                mPlayerOff.start();
                screenOn();
            }else {
                screenOn();
            }
        }
    }

    /**
     * Wakes and unlocks: the keyguard is disabled through the KeyguardLock API, and a wake lock
     * with ACQUIRE_CAUSES_WAKEUP turns the display on at full brightness, with ON_AFTER_RELEASE
     * keeping it on a little after release. Each call creates a new KeyguardLock and WakeLock held
     * only in locals.
     */
    private void screenOn() {
        KeyguardManager keyguard = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        KeyguardManager.KeyguardLock lock = keyguard.newKeyguardLock("MyKeyguardLock");
        lock.disableKeyguard();
        // Silences the lint check on the wake lock tag format.
        @SuppressLint("InvalidWakeLockTag")
        PowerManager.WakeLock wakeLock = powerManager.
                newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        | PowerManager.ON_AFTER_RELEASE, "MyWakeLock");
        wakeLock.acquire(0);
    }

    /**
     * Shared by screenOffCallBack and ScreenActionReceiver: true means the next screenOffCallBack
     * with double tap to wake enabled locks, false means it wakes.
     */
    boolean firstTime = true;
    /**
     * Set true by every screenOffCallBack and by the receiver's wake path; while true, the next
     * screen off adds the touch views after 100 ms, otherwise it wakes the screen.
     */
    boolean screenIsNotOn= true;

    /**
     * With SWITCH_DOUBLE_TAP_SCREEN_ON off, every call just locks. With it on, calls alternate on
     * firstTime: from the initial true state the first call locks and sets it false, and the next
     * removes the on view, wakes the screen and sets it true again. ScreenActionReceiver also sets
     * firstTime false once it adds the touch views after a screen off, so the call after that
     * wakes.
     */
    public void screenOffCallBack() {
        // read which double tap options are enabled
        boolean doubleTapOnScreen = preferences.getBoolean("SWITCH_DOUBLE_TAP_SCREEN_ON", false);
        boolean doubleTapOffScreen = preferences.getBoolean("SWITCH_DOUBLE_TAP_SCREEN_OFF", false);
        if (doubleTapOnScreen){
            if (firstTime){
                firstTime = false;
                screenIsNotOn = true;
                // Whenever SWITCH_DOUBLE_TAP_SCREEN_OFF is false the off view is removed, here and
                // in the wake branch; removing it also takes down a shown black layer before the
                // new lock starts.
                if (!doubleTapOffScreen){
                    removeDoubleTapOffView();
                }
                handleFloatingClick(false);
            }else {
                firstTime = true;
                screenIsNotOn = true;
                removeDoubleTapOnView();
                if (!doubleTapOffScreen){
                    removeDoubleTapOffView();
                }
                releaseSound();
            }
        }else {
            // With double tap to wake off, the touch views stay in place and each call locks.
            handleFloatingClick(false);
        }
    }

}
