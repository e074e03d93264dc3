package comm.exadoubletap.exascreenonoff.adminpermission;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import comm.exadoubletap.exascreenonoff.DeviceAdmin;

public class PolicyManager {
    /**
     * Request code used to tag the admin activation request.
     */
    public static final int DPM_ACTIVATION_REQUEST_CODE = 100;
    // Context
    private Context mContext;

    // Device policy manager and admin component
    private DevicePolicyManager mDPM;
    private ComponentName adminComponent;


    public PolicyManager(Context ctx) {
        mContext = ctx;
        mDPM = (DevicePolicyManager) mContext.getSystemService(
                Context.DEVICE_POLICY_SERVICE);

        // Must name the receiver the user activates; otherwise isAdminActive stays false.
        adminComponent = new ComponentName(mContext.getPackageName(),
                DeviceAdmin.class.getName());
    }

    // Returns true if admin is enabled and false otherwise. The admin component must be enabled
    // in order for lockNow below to work.
    public boolean isAdminActive() {
        return mDPM.isAdminActive(adminComponent);
    }
    // Returns the admin component.
    public ComponentName getAdminComponent() {
        return adminComponent;
    }

    public void disableAdmin() {
        mDPM.removeActiveAdmin(adminComponent);
    }

    /**
     * The platform rejects this with a SecurityException unless this admin is active.
     */
    public void lockNow() {
        mDPM.lockNow();
    }
    /**
     * setUninstallBlocked exists only from Lollipop; on older versions this does nothing.
     */
    public void releaseUninstallBlocked() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mDPM.setUninstallBlocked(getAdminComponent(), mContext.getPackageName(), false);
        }
    }
}
