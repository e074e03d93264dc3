package comm.exadoubletap.exascreenonoff.floatigbutton;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import comm.exadoubletap.exascreenonoff.notification.NotificationService;

/**
 * Runs queued work off the main thread. It reads the stored switches and starts
 * OverlayShowingService only when at least one double-tap option is on. A missing key counts as
 * off.
 */
public class MyService extends JobIntentService {
    /**
     * Unique job ID for this service.
     */
    public static final int JOB_ID = 1;

    /**
     * Convenience method for enqueuing work in to this service.
     * @param jobIntent
     */
    public static void enqueueWork(Context context, Intent jobIntent) {
        Log.e("boot_12","helloo1" );
        // All work for this class must use the same JOB_ID.
        enqueueWork(context, MyService.class, JOB_ID, jobIntent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Log.e("boot_12","helloo");
        SharedPreferences preferences = getSharedPreferences("DoubleTapScreenOnOffSharePreference",
                MODE_PRIVATE);
        boolean startOnBoot = preferences.getBoolean("SWITCH_START_ON_BOOT", false);
        boolean doubleTapToOnScreen = preferences.getBoolean("SWITCH_DOUBLE_TAP_SCREEN_ON", false);
        boolean doubleTapToOffScreen = preferences.getBoolean("SWITCH_DOUBLE_TAP_SCREEN_OFF",
                false);
        boolean hideNotification = preferences.getBoolean("SWITCH_HIDE_NOTIFICATION", false);
        // start the overlay if any double tap option is enabled
        if (doubleTapToOnScreen || doubleTapToOffScreen) {
            Intent overLayIntent = new Intent(getApplicationContext(),
                    OverlayShowingService.class);
            overLayIntent.putExtra("addView", true);
            // The job runs in the background, where from API 26 startService throws, so the
            // overlay is started as a foreground service too (see OverlayShowingService).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getApplicationContext().startForegroundService(overLayIntent);
            } else {
                getApplicationContext().startService(overLayIntent);
            }
            // The notification is started only together with the overlay, never on its own.
            if (!hideNotification) {
                startNotificationService();
            }
        }
    }

    private void startNotificationService() {
        Intent notificationIntent = new Intent(getApplicationContext(),
                NotificationService.class);
        // From API 26 a service started from the background must use startForegroundService.
        // NotificationService then has to call startForeground within a few seconds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getApplicationContext().startForegroundService(notificationIntent);
        } else {
            getApplicationContext().startService(notificationIntent);
        }
    }
}
