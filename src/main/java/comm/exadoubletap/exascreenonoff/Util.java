/*
 * Static helpers: an error logger that a global flag can turn off, and permission checks. The
 * checks test whether a given accessibility service of this app is enabled, whether overlays and
 * system-setting writes are allowed, whether usage-stats access is granted through app ops, and
 * whether device admin is active.
 */
package comm.exadoubletap.exascreenonoff;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.provider.Settings;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;

import comm.exadoubletap.exascreenonoff.adminpermission.PolicyManager;

import java.util.List;
import java.util.Objects;

public class Util {
    // Static LogCat boolean to enable or disable LogCat calls in all the app
    public static boolean logEnable = true;

    public static void e(String tag, String msg){
        if(logEnable){
            Log.e(tag,msg);
        }
    }

    // Method to determine if Accessibility Service is enabled on device
    public static boolean isAccessibilityServiceEnabled(Context context, Class<? extends AccessibilityService> service) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Throws NullPointerException right away if the accessibility service is unavailable.
        Objects.requireNonNull(manager);

        // FEEDBACK_ALL_MASK asks for enabled services of every feedback type, so no enabled
        // service is filtered out.
        List<AccessibilityServiceInfo> enabledServices =
                manager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);

        for (AccessibilityServiceInfo enabledService : enabledServices) {
            ServiceInfo enabledServiceInfo = enabledService.getResolveInfo().serviceInfo;
            // A match needs both this app's package and the service's fully qualified class name.
            // A service with the same class name from another package does not count.
            if (enabledServiceInfo.packageName.equals(context.getPackageName()) && enabledServiceInfo.name.equals(service.getName()))
                return true;
        }

        return false;
    }


    // Method to determine if the app may draw overlays
    public static boolean isOverlayPermissionEnabled(Context context) {
        // Settings.canDrawOverlays exists from API 23, so callers guard it with a version check.
        return Settings.canDrawOverlays(context);

    }

    // Method to determine if the app may modify system settings
    public static boolean canWriteSettings(Context context) {
        // Settings.System.canWrite exists from API 23 as well.
        return Settings.System.canWrite(context);

    }

    // Method to determine if access for app usage stats is enabled on device
    public static boolean isUsageStatsPermission(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            // The app's uid is needed by checkOpNoThrow below.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);

            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // This starting value stays as the mode when the app ops service is unavailable.
            int checkPermission = 3;
            if (appOpsManager != null)
                checkPermission = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName);

            // Only MODE_ALLOWED counts as granted; any other mode, including MODE_DEFAULT, gives
            // false.
            return checkPermission == AppOpsManager.MODE_ALLOWED;
        } catch (PackageManager.NameNotFoundException e) {
        } catch (IllegalStateException e) {
            Log.e("value", e.getMessage() + " asda");
        }
        return false;
    }


    public static boolean isAdministratorPermission(PolicyManager policyManager) {
        return policyManager.isAdminActive();
    }

    public static boolean isAdministratorPermission(Context context) {
        DevicePolicyManager policyManager = (DevicePolicyManager)context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // Admin status is checked for this app's DeviceAdmin component. The result is false when
        // there is no device policy service.
        ComponentName componentName = new ComponentName(context, DeviceAdmin.class);
        return policyManager != null && policyManager.isAdminActive(componentName);
    }


}
