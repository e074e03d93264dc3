package comm.exadoubletap.exascreenonoff;

import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.provider.Settings;
import android.view.accessibility.AccessibilityManager;

import comm.exadoubletap.exascreenonoff.floatigbutton.OverlayShowingService;
import comm.exadoubletap.exascreenonoff.notification.NotificationAccessibilityService;

import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/**
 * Does the host's part for the tests and the start: the grants, made as the user makes them in
 * Settings, and the binder of the running overlay service.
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

    /** Creates the overlay service as the system would (its timeout set) and hands its binder to bindService. */
    public static OverlayShowingService runOverlayService() {
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        OverlayShowingService service = Robolectric.buildService(OverlayShowingService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), OverlayShowingService.class), service.onBind(null));
        return service;
    }

    private static void setOp(String op, int mode) {
        shadowOf((AppOpsManager) app().getSystemService(Context.APP_OPS_SERVICE))
                .setMode(op, app().getApplicationInfo().uid, app().getPackageName(), mode);
    }
}
