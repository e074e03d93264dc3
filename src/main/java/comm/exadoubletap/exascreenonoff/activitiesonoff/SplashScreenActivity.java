/*
 * Shows a splash layout for three seconds, then opens either the main screen or the permission
 * screen. onCreate starts the AppLovin SDK with MAX mediation. On Marshmallow and newer it checks
 * the overlay and write-settings permissions: with both granted it goes to MainActivity, and if
 * either is missing it goes to PermissionActivity. Older versions always go to MainActivity. Each
 * target Runnable, posted on the Handler, starts its screen and then finishes the splash, so the
 * splash is not kept in the back stack.
 */
package comm.exadoubletap.exascreenonoff.activitiesonoff;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.applovin.sdk.AppLovinMediationProvider;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import comm.exadoubletap.exascreenonoff.R;
import comm.exadoubletap.exascreenonoff.Util;
import comm.exadoubletap.exascreenonoff.adminpermission.PolicyManager;

public class SplashScreenActivity extends AppCompatActivity {
    private static final String Tag =SplashScreenActivity.class.getName();
    /**
     * Delay in milliseconds before the next screen opens.
     */
    private static final int SPLASH_TIME = 3000;
    private PolicyManager policyManager;

    Handler handler = new Handler();

    Runnable permissionRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(SplashScreenActivity.this, PermissionActivity.class);
            startActivity(intent);
            finish();
        }
    };

    Runnable mainRunnable = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        AppLovinSdk.getInstance( this ).setMediationProvider( AppLovinMediationProvider.MAX );
        // Navigation is scheduled without waiting for this callback, which only logs.
        AppLovinSdk.initializeSdk( this, new AppLovinSdk.SdkInitializationListener()
        {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                Log.d("AppLovin_SDKCHECK" , "Success");
            }
        } );
        policyManager = new PolicyManager(this);
        // Overlay and write-settings became special grants in API 23; below that nothing is
        // checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if(Util.isOverlayPermissionEnabled(this) && Util.canWriteSettings(this)){
                goToMainActivity();
            }else {
                goToPermissionActivity();
            }
        }else {
            goToMainActivity();
        }


    }

    private void goToPermissionActivity() {
        // Removing the pending callback first means a repeated call still leaves only one
        // navigation queued.
        handler.removeCallbacks(permissionRunnable);
        handler.postDelayed(permissionRunnable,SPLASH_TIME);
    }

    private void goToMainActivity() {
        handler.removeCallbacks(mainRunnable);
        handler.postDelayed(mainRunnable,SPLASH_TIME);
    }

    @Override
    protected void onDestroy() {
        // Leaving during the splash (back) opens no screen later.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


}
