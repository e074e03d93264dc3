/*
 * Device-admin receiver that copies the app's administrator status into the ADMIN_PERMISSION
 * preference. The system calls onEnabled when the rights are granted, which stores true, and
 * onDisabled when they are revoked, which stores false.
 */
package comm.exadoubletap.exascreenonoff;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class DeviceAdmin extends DeviceAdminReceiver {
    private SharedPreferences sharedPreferences;

    @Override
    public void onEnabled(Context context, Intent intent) {
        Log.d("Admin_Tag", "admin_receiver_status_enabled");
        this.sharedPreferences = context.getSharedPreferences("DoubleTapScreenOnOffSharePreference", Context.MODE_PRIVATE);
        // apply() writes in the background, so a read made right after this callback may still
        // return the old value for a moment.
        sharedPreferences.edit().putBoolean(Constant.ADMIN_PERMISSION, true).apply();
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        Log.d("Admin_Tag", "admin_receiver_status_disabled");
        this.sharedPreferences = context.getSharedPreferences("DoubleTapScreenOnOffSharePreference", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(Constant.ADMIN_PERMISSION, false).apply();
    }

    @Override
    public CharSequence onDisableRequested(Context context, Intent intent) {
        // The system shows the returned text as the warning before the rights are removed.
        return "admin_receiver_status_disable_warning";
    }
}
