/*
 * Context wrapper that builds the app's persistent notification and owns its channel and manager.
 * The constructor creates the channel on Android O and later. getNotification inflates a custom
 * layout: tapping the body opens MainActivity, and tapping the "Disable" text sends the "disable"
 * broadcast. The NotificationManager is fetched lazily and cached for channel creation and clear.
 */
package comm.exadoubletap.exascreenonoff.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import comm.exadoubletap.exascreenonoff.R;
import comm.exadoubletap.exascreenonoff.activitiesonoff.MainActivity;

public class Notifications extends ContextWrapper {

    /**
     * Used both to create the channel and in the builder, so the two must stay identical.
     */
    private static final String CHANNEL_ID = "Double Tap Screen On/Off";
    private static final String CHANNEL_NAME = "Double Tap Screen On & Off Notifications";
    /**
     * Fixed id that NotificationService passes to startForeground.
     */
    private static final int NOTIFICATION_ID = 1094;

    private NotificationManager mManager;

    public Notifications(Context context) {
        super(context);

        // Notification channels exist only from API 26, so older versions skip creating one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
    }

    public Notification getNotification() {
        Intent i = new Intent(Notifications.this, MainActivity.class);
        // NEW_TASK is needed to launch from outside an activity, and CLEAR_TOP reuses an existing
        // MainActivity instance.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 keeps this PendingIntent distinct from the broadcast's request code 1.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(Notifications.this,
                        0,
                        i,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        // Implicit broadcast whose action matches the receiver registered by NotificationService.
        Intent intent = new Intent("disable");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(Notifications.this, 1, intent, 0);
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_view);
        contentView.setTextViewText(R.id.txt_start_recording, "Disable Double Tap Screen Off");
        contentView.setTextViewText(R.id.txt_setting, "Disable");
        contentView.setTextViewText(R.id.textView1, getResources().getString(R.string.app_name));
        // Only the txt_setting view sends the disable broadcast, and the rest of the notification
        // uses the content intent.
        contentView.setOnClickPendingIntent(R.id.txt_setting, pendingIntent);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setCustomContentView(contentView)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(resultPendingIntent);
        return builder.build();
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.setShowBadge(false);
        getNotificationManager().createNotificationChannel(channel);
    }

    /**
     * Cancels every notification this app has posted, not only NOTIFICATION_ID.
     */
    public void clear() {
        getNotificationManager().cancelAll();
    }

    /**
     * Created on first use and reused after that.
     */
    public NotificationManager getNotificationManager() {
        if (mManager == null) {
            mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

    public int getNotificationId() {
        return NOTIFICATION_ID;
    }
}
