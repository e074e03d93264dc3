/*
 * Accessibility service that watches events and key presses and publishes what it sees through
 * public static fields and a broadcast. Window-state events record the foreground package in
 * currentApp. Text-change events hold keyboardShow false until one second passes with no further
 * text change. Content changes reset HomeScreenTouch.offCount to zero. While OverlayShowingService
 * reports the view locked, every key event is consumed, and Home also sends a "Remove View"
 * broadcast.
 */
package comm.exadoubletap.exascreenonoff.notification;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.accessibility.AccessibilityEvent;

import comm.exadoubletap.exascreenonoff.HomeScreenTouch;
import comm.exadoubletap.exascreenonoff.floatigbutton.OverlayShowingService;

public class NotificationAccessibilityService extends AccessibilityService {

    public static String currentApp;
    public static boolean keyboardShow = true;
    Handler handler = new Handler();
    /**
     * Quiet period in milliseconds after the last text change before keyboardShow is set back to
     * true.
     */
    int timeOut = 1000;
    public boolean detectChanges = true;

    /**
     * Posted after each text change; it is the only shown code that sets keyboardShow back to
     * true.
     */
    Runnable resetKeyboardShow = new Runnable() {
        @Override
        public void run() {
            keyboardShow = true;
        }
    };

    Runnable changeDetect = new Runnable() {
        @Override
        public void run() {
            detectChanges = true;
        }
    };

    public void onCreate() {
        super.onCreate();
        Log.e("hello", "hey");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("destroy", "wqe");
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        Log.e("AccessibilityEvent", AccessibilityEvent.eventTypeToString(event.getEventType()) + "a");

        // Debounce: the first change clears the flag, and later ones cancel the pending reset
        // before it is posted again. With changes at 0 ms and 600 ms, the flag returns to true at
        // 1600 ms.
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED) {
            if (keyboardShow) {
                keyboardShow = false;
            } else {
                handler.removeCallbacks(resetKeyboardShow);
            }
            handler.postDelayed(resetKeyboardShow, timeOut);
        } else if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            // Events without a package name are ignored, so currentApp keeps the last known
            // package.
            if (!TextUtils.isEmpty(event.getPackageName())) {
                currentApp = event.getPackageName().toString();
            }
        } else if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) {
            Log.e("content", "here" + event.getContentChangeTypes());
            if (HomeScreenTouch.offCount != 0) {
                HomeScreenTouch.offCount = 0;
            }
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    protected boolean onKeyEvent(KeyEvent event) {

        Log.e("keyevent", event.getKeyCode() + "");
        // Returning true consumes the key, so while the view is locked no key reaches the
        // foreground app.
        if (OverlayShowingService.isViewLocked) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
                Intent intent = new Intent("Remove View");
                sendBroadcast(intent);
            }
            return true;
        }
        return super.onKeyEvent(event);
    }
}
