/*
 * A full-screen black activity that turns the screen off by briefly shortening the system
 * screen-off timeout. Half a second after it is created or handed a new intent, it saves the
 * current timeout, sets the timeout to 1000 ms and marks isLocked. When it pauses, it cancels any
 * pending swap, puts the saved timeout back if the swap happened, and finishes. Resuming after a
 * swap also restores the timeout and finishes, and any key press closes it. Settings.System.putInt
 * needs the write-settings permission.
 */
package comm.exadoubletap.exascreenonoff.activitiesonoff;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import comm.exadoubletap.exascreenonoff.R;

public class BlackOverlay extends AppCompatActivity {

    /**
     * This is set only by the delayed runnables. It keeps the restore paths from writing the
     * unread default of 0 as a timeout.
     */
    boolean isLocked = false;
    /**
     * The value is in milliseconds. If the setting is not found, it keeps its earlier value, which
     * is 0 on the first run.
     */
    int originalScreenTimeOut = 0;
    /**
     * The handler is created on the main thread, so the runnables run there and can be cancelled
     * together in onPause.
     */
    Handler handler = new Handler();

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("value", "helloo1");
        // A new intent repeats the swap. It re-reads the current timeout, so if the 1000 ms value
        // is still in place it becomes the value saved for restoring.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    originalScreenTimeOut = Settings.System.getInt(getContentResolver(),
                            Settings.System.SCREEN_OFF_TIMEOUT);
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }

                // A one-second timeout makes the system turn the screen off shortly after the
                // overlay appears.
                Settings.System.putInt(getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT,
                        1000);

                isLocked = true;
            }
        },500);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_black_overlay);
        Log.e("value", "helloo");
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    originalScreenTimeOut = Settings.System.getInt(getContentResolver(),
                            Settings.System.SCREEN_OFF_TIMEOUT);
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }

                Settings.System.putInt(getContentResolver(),
                        Settings.System.SCREEN_OFF_TIMEOUT,
                        1000);

                isLocked = true;
            }
        },500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the activity in any way closes the overlay: a swap still pending is dropped, and
        // one that has happened is undone by putting the saved timeout back.
        handler.removeCallbacksAndMessages(null);
        if (isLocked) {
            Settings.System.putInt(getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT,
                    originalScreenTimeOut);
        }
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back after the swap means the screen went off and on again, so the overlay closes
        // and the saved timeout returns.
        if(isLocked){
            finish();
            Settings.System.putInt(getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT,
                    originalScreenTimeOut);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key closes the overlay. Returning true consumes the event, so nothing else handles
        // it.
        finish();
        return true;
    }
}
