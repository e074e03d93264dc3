/*
 * Shows three permission blocks: accessibility service, device administrator and usage access.
 * Their buttons open the matching system settings screens. onCreate only binds views. onResume
 * rebuilds the PolicyManager and rechecks every permission each time the activity comes back to
 * the front, marking granted ones as Done and disabled. A counter tallies the permissions that are
 * met, and the activity finishes itself once all three count, so it stays open only while at least
 * one is missing.
 */
package comm.exadoubletap.exascreenonoff.activitiesonoff;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;

import comm.exadoubletap.exascreenonoff.DeviceAdmin;
import comm.exadoubletap.exascreenonoff.R;
import comm.exadoubletap.exascreenonoff.Util;
import comm.exadoubletap.exascreenonoff.adminpermission.PolicyManager;
import comm.exadoubletap.exascreenonoff.notification.NotificationAccessibilityService;

public class PermissionActivity2 extends AppCompatActivity {
    View usage_block, accessibility_block, admin_block;
    MaterialButton adminButton, accessibilityButton, usageButton;
    PolicyManager policyManager;
    DeviceAdmin deviceAdmin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission2);
        usage_block = findViewById(R.id.usage_block);
        accessibility_block = findViewById(R.id.accessibility_block);
        admin_block = findViewById(R.id.admin_block);

        adminButton = findViewById(R.id.button1);
        accessibilityButton = findViewById(R.id.button2);
        usageButton = findViewById(R.id.button3);
    }

    @Override
    protected void onResume() {
        super.onResume();
        policyManager = new PolicyManager(this);
        deviceAdmin = new DeviceAdmin();
        // Number of permissions already met; reaching 3 closes the screen.
        int counter = 0;
        if(Util.isAccessibilityServiceEnabled(PermissionActivity2.this, NotificationAccessibilityService.class)){
            counter++;
            accessibilityButton.setEnabled(false);
            accessibilityButton.setText("Done");
        }
        if(Util.isAdministratorPermission(policyManager)){
            counter++;
            adminButton.setEnabled(false);
            adminButton.setText("Done");
        }
        // The usage access settings screen exists only from Lollipop on, so below that the block
        // is hidden and counted as met, leaving older devices needing just the other two.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(Util.isUsageStatsPermission(this)){
                counter++;
                usageButton.setEnabled(false);
                usageButton.setText("Done");
            }
        }else {
            usage_block.setVisibility(View.GONE);
            counter++;
        }
        // Example: on API 21+ with accessibility enabled and admin active but no usage access,
        // counter ends at 2, so the screen stays with only the usage button active.
        if(counter == 3){
            finish();
        }

    }

    private void setEnabled(View viewGroup, boolean isEnabled) {
        if (viewGroup instanceof ViewGroup) {
            int childCount = ((ViewGroup) viewGroup).getChildCount();
            for (int i = 0; i < childCount; i++) {
                ((ViewGroup) viewGroup).getChildAt(i).setEnabled(isEnabled);
            }
        } else {
            viewGroup.setEnabled(isEnabled);
        }
    }

    public void accessibility(View view) {
        // No result handler exists here for request code 1; the new state is picked up by the
        // checks in onResume when the user returns.
        startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), 1);
    }

    public void deviceAdmin(View view) {
        // Names the DeviceAdmin receiver in this package, so the settings screen knows which admin
        // to activate.
        ComponentName devAdmin = policyManager.getAdminComponent();
        try {
            Intent intent = new Intent();
            // First tries to open the Settings app's device admin list directly by class name; if
            // that start throws, control falls to the standard add-admin request below.
            intent.setComponent(new ComponentName("com.android.settings","com.android.settings.DeviceAdminSettings"));
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, devAdmin);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,"you need to activate Device Administrator to ask before uninstalling the app");
            startActivity(intent);
        } catch (Exception ex){
            try {
                Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, devAdmin);
                intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION,"you need to activate Device Administrator to ask before uninstalling the app");
                startActivity(intent);
            } catch (Exception e){
                // Reached only when neither settings screen could be started, so the user is told
                // where to enable it by hand.
                Toast.makeText(this, "to enable device administrators"+" go to setting>device administrators",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void usage(View view) {
        // Reuses PermissionActivity's request code; as with the other buttons, the result is read
        // back through the checks in onResume.
        startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), PermissionActivity.USAGE_PERMISSION_REQUEST_CODE);

    }
}
