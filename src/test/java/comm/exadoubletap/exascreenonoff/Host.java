package comm.exadoubletap.exascreenonoff;

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import androidx.core.app.JobIntentService;

import comm.exadoubletap.exascreenonoff.activitiesonoff.MainActivity;
import comm.exadoubletap.exascreenonoff.floatigbutton.OverlayShowingService;
import comm.exadoubletap.exascreenonoff.notification.NotificationAccessibilityService;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the host's part for the tests and the start: the grants, made as the user makes them in
 * Settings, the running overlay service's binder, the home app, usage stats, taps and the clock.
 */
public final class Host {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh install: write settings and usage access not granted (the other grants start off). */
    public static void denyAll() {
        setOp(AppOpsManager.OPSTR_WRITE_SETTINGS, AppOpsManager.MODE_ERRORED);
        setOp(AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_ERRORED);
    }

    public static void grantOverlayAndWriteSettings() {
        ShadowSettings.setCanDrawOverlays(true);
        setOp(AppOpsManager.OPSTR_WRITE_SETTINGS, AppOpsManager.MODE_ALLOWED);
    }

    public static void grantAccessibility() {
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = new ServiceInfo();
        resolveInfo.serviceInfo.packageName = app().getPackageName();
        resolveInfo.serviceInfo.name = NotificationAccessibilityService.class.getName();
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.setResolveInfo(resolveInfo);
        shadowOf((AccessibilityManager) app().getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(Collections.singletonList(info));
    }

    public static void grantUsageAccess() {
        setOp(AppOpsManager.OPSTR_GET_USAGE_STATS, AppOpsManager.MODE_ALLOWED);
    }

    public static void grantAdmin() {
        shadowOf((DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app(), DeviceAdmin.class));
    }

    public static void grantAll() {
        grantOverlayAndWriteSettings();
        grantAccessibility();
        grantUsageAccess();
        grantAdmin();
    }

    /** Creates the overlay service as the system would and hands its binder to bindService. */
    public static OverlayShowingService runOverlayService() {
        OverlayShowingService service = Robolectric.buildService(OverlayShowingService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), OverlayShowingService.class), service.onBind(null));
        return service;
    }

    /**
     * A fresh process on a device: statics (which outlive a test in Robolectric's sandbox) as they
     * start, and the system's screen-off timeout.
     */
    public static void reset() {
        HomeScreenTouch.offCount = 0;
        OverlayShowingService.isViewLocked = false;
        NotificationAccessibilityService.keyboardShow = true;
        MainActivity.overlayService = null;
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
    }

    public static SharedPreferences prefs() {
        return app().getSharedPreferences(Constant.SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /** The installed home app, which the launcher chooser would name. */
    public static void homeApp(String packageName) {
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = packageName;
        home.activityInfo.name = packageName + ".Home";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
    }

    /** The app the user last brought to the front, as usage stats report it. */
    public static void foregroundApp(String packageName) {
        long now = System.currentTimeMillis();
        shadowOf((UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                        .setPackageName(packageName).setFirstTimeStamp(now - 60000).setLastTimeStamp(now)
                        .setLastTimeUsed(now - 10).build());
    }

    /** The windows apps have added, in order. */
    public static List<View> windows() {
        return ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** One tap of the user, as the system reports it to a 1x1 window watching outside touches. */
    public static void tap(View window, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, x, y, 0);
        window.dispatchTouchEvent(event);
        event.recycle();
    }

    public static int screenOffTimeout() throws Settings.SettingNotFoundException {
        return Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void setOp(String op, int mode) {
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE))
                .setMode(op, app().getApplicationInfo().uid, app().getPackageName(), mode);
    }
}
