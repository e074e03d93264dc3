/*
 * Foreground service that keeps the app's notification shown and shuts itself down on request.
 * onCreate builds the Notifications helper and registers a receiver for the "disable" action.
 * onStartCommand then promotes the service to the foreground with that notification. When
 * "disable" arrives, which is the action the notification's Disable control broadcasts, the
 * receiver stops both OverlayShowingService and this service. Stopping this service then triggers
 * onDestroy, which unregisters the receiver.
 */
package comm.exadoubletap.exascreenonoff.notification;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import comm.exadoubletap.exascreenonoff.Util;
import comm.exadoubletap.exascreenonoff.floatigbutton.OverlayShowingService;

public class NotificationService extends Service {

    private static final String Tag = NotificationService.class.getName();
    private Notifications notifications;

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("broadcast", "helloooo");
            // The overlay service is stopped first, so the button goes away even as this service
            // ends.
            Intent overlayIntent = new Intent(getApplicationContext(), OverlayShowingService.class);
            getApplicationContext().stopService(overlayIntent);

            Intent notificationIntent = new Intent(getApplicationContext(), NotificationService.class);
            getApplicationContext().stopService(notificationIntent);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Util.e(Tag, "onStartCommand");
        // notifications is assigned in onCreate, which the system runs before onStartCommand.
        startForeground(notifications.getNotificationId(), notifications.getNotification());

        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notifications = new Notifications(getApplicationContext());

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("disable");
        // The filter's action must match the Intent action built in Notifications.getNotification.
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        if (broadcastReceiver != null)
            unregisterReceiver(broadcastReceiver);
    }
}
