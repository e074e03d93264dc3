/*
 * Schedules MyService work after the device finishes booting. Every broadcast reads three switches
 * from the shared preferences, but only ACTION_BOOT_COMPLETED goes on to the permission check.
 * enqueueWork is called only when start-on-boot is on, at least one of the screen-on and
 * screen-off switches is on, and checkAllPermission returns true. Broadcasts with any other action
 * are only logged.
 */
package comm.exadoubletap.exascreenonoff;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import comm.exadoubletap.exascreenonoff.adminpermission.PolicyManager;
import comm.exadoubletap.exascreenonoff.floatigbutton.MyService;
import comm.exadoubletap.exascreenonoff.notification.NotificationAccessibilityService;

public class DeviceBootReceiver extends BroadcastReceiver {
    private SharedPreferences sharedPreferences;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("boot_12", "received" + intent.getAction());
        this.sharedPreferences = context.getSharedPreferences("DoubleTapScreenOnOffSharePreference", Context.MODE_PRIVATE);
        // All three switches default to false, so a fresh install with no saved preferences never
        // schedules work at boot.
        boolean startOnBoot = this.sharedPreferences.getBoolean("SWITCH_START_ON_BOOT", false);
        boolean screenOnEnabled = this.sharedPreferences.getBoolean("SWITCH_DOUBLE_TAP_SCREEN_ON", false);
        boolean screenOffEnabled = this.sharedPreferences.getBoolean("SWITCH_DOUBLE_TAP_SCREEN_OFF", false);
        if (intent != null && Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Log.e("perms", "" + checkAllPermission(context));
            if (startOnBoot && checkAllPermission(context) && (screenOnEnabled || screenOffEnabled)) {
                MyService.enqueueWork(context, new Intent());
            }
        }
    }

    /**
     * Returns true only when every permission the running Android version needs is granted. From
     * API 23 that is overlay, write-settings, the accessibility service, usage stats and device
     * admin. On API 21 and 22 it is accessibility, usage stats and admin. Below 21 it is
     * accessibility and admin only.
     */
    private boolean checkAllPermission(Context context) {
        PolicyManager policyManager = new PolicyManager(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.e("perms", Util.isOverlayPermissionEnabled(context) + "," + Util.canWriteSettings(context));
            if (!Util.isOverlayPermissionEnabled(context) || !Util.canWriteSettings(context)) {
                return false;
            }
            if (Util.isAccessibilityServiceEnabled(context, NotificationAccessibilityService.class) && Util.isUsageStatsPermission(context) && Util.isAdministratorPermission(policyManager)) {
                return true;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (Util.isAccessibilityServiceEnabled(context, NotificationAccessibilityService.class) && Util.isUsageStatsPermission(context) && Util.isAdministratorPermission(policyManager)) {
                return true;
            }
        } else if (Util.isAccessibilityServiceEnabled(context, NotificationAccessibilityService.class) && Util.isAdministratorPermission(policyManager)) {
            return true;
        }
        return false;
    }
}
