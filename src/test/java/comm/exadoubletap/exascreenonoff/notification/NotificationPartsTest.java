/*
 * Tests NotificationService's foreground notification and its Disable action, and
 * NotificationAccessibilityService's handling of accessibility and key events. The components
 * share static fields that the tests set and read directly: MainActivity.overlayService,
 * OverlayShowingService.isViewLocked, NotificationAccessibilityService.keyboardShow and
 * currentApp, and HomeScreenTouch.offCount. Every test runs with all grants given, and timed
 * behaviour is checked by advancing time with Host.idle.
 */
package comm.exadoubletap.exascreenonoff.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Switch;
import android.widget.TextView;

import comm.exadoubletap.exascreenonoff.HomeScreenTouch;
import comm.exadoubletap.exascreenonoff.Host;
import comm.exadoubletap.exascreenonoff.R;
import comm.exadoubletap.exascreenonoff.activitiesonoff.MainActivity;
import comm.exadoubletap.exascreenonoff.floatigbutton.OverlayShowingService;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 13, the notification, and job 16, the accessibility service. */
@RunWith(RobolectricTestRunner.class)
public class NotificationPartsTest {

    @Before
    public void setUp() {
        Host.reset();
        Host.grantAll();
    }

    /**
     * Runs onStartCommand, which must put the service in the foreground with id 1094, and returns
     * that notification for inspection.
     */
    private static Notification startNotification() {
        NotificationService service = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1).get();
        assertEquals(1094, shadowOf(service).getLastForegroundNotificationId());
        return shadowOf(service).getLastForegroundNotification();
    }

    @Test
    public void notificationRunsInTheForegroundWithTheAppNameAndATapOpensTheMainScreen() {
        Notification notification = startNotification();
        // The channel id is the app_name string, and the title in the custom view uses the same
        // string.
        assertEquals(Host.app().getString(R.string.app_name), notification.getChannelId());
        // The notification's RemoteViews are applied to real views so that texts can be read and
        // the Disable control clicked.
        View view = notification.contentView.apply(Host.app(), null);
        assertEquals(Host.app().getString(R.string.app_name), ((TextView) view.findViewById(R.id.textView1)).getText().toString());
        assertEquals("Disable", ((TextView) view.findViewById(R.id.txt_setting)).getText().toString());
        // Tapping the notification body must open MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void disableStopsBothServicesRemovesTheTouchViewAndUnchecksTheSwitch() {
        Host.runOverlayService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int windows = Host.windows().size();
        Switch screenOff = activity.findViewById(R.id.switch_double_tap_screen_off);
        // Turning on double tap screen off in MainActivity must add one window, the touch view,
        // within 500 ms.
        screenOff.performClick();
        Host.idle(500);
        assertEquals(windows + 1, Host.windows().size());

        // MainActivity.overlayService must point at the running overlay service by now, or this
        // call fails.
        MainActivity.overlayService.addBlackLayout();
        View view = startNotification().contentView.apply(Host.app(), null);
        // Clicking Disable must unlock and remove the black layer, stop both services, remove the
        // touch view and uncheck the switch. Stop order is not fixed, so the two stopped services
        // are compared as a set.
        view.findViewById(R.id.txt_setting).performClick();
        Host.idle(10);
        assertFalse("black layer gone", OverlayShowingService.isViewLocked);
        assertEquals(new HashSet<>(Arrays.asList(OverlayShowingService.class.getName(), NotificationService.class.getName())),
                new HashSet<>(Arrays.asList(shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName(),
                        shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName())));
        assertEquals(windows, Host.windows().size());
        assertFalse(screenOff.isChecked());
    }

    @Test
    public void typingHoldsTapsOffUntilASecondAfterTheLastChange() {
        NotificationAccessibilityService service = Robolectric.buildService(NotificationAccessibilityService.class).create().get();
        // A text change sets keyboardShow false and restarts a one-second wait. Here changes come
        // at 0 and 600 ms, so the flag is still false at 1200 ms and true again at 1600 ms, one
        // second after the last change.
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED));
        assertFalse(NotificationAccessibilityService.keyboardShow);
        Host.idle(600);
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED));
        Host.idle(600);
        assertFalse(NotificationAccessibilityService.keyboardShow);
        Host.idle(400);
        assertTrue(NotificationAccessibilityService.keyboardShow);
    }

    @Test
    public void windowChangesRecordTheAppAndContentChangesResetTheTapCount() {
        NotificationAccessibilityService service = Robolectric.buildService(NotificationAccessibilityService.class).create().get();
        AccessibilityEvent window = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        window.setPackageName("com.example.mail");
        // A window state change records its package in currentApp; a later event with no package
        // must leave "com.example.mail" in place.
        service.onAccessibilityEvent(window);
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
        assertEquals("an event without a package keeps the last app", "com.example.mail", NotificationAccessibilityService.currentApp);
        HomeScreenTouch.offCount = 1;
        // A window content change must reset the double-tap count in HomeScreenTouch.offCount from
        // 1 to 0.
        service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED));
        assertEquals(0, HomeScreenTouch.offCount);
    }

    @Test
    public void whileLockedEveryKeyIsEatenAndHomeTakesTheBlackLayerAway() {
        OverlayShowingService overlay = Host.runOverlayService();
        NotificationAccessibilityService service = Robolectric.buildService(NotificationAccessibilityService.class).create().get();
        KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN);
        // While unlocked, keys pass through (false). Once the black layer is added, keys are
        // consumed and the lock stays. HOME is also consumed, and shortly after it the lock must
        // be gone.
        assertFalse(service.onKeyEvent(volume));
        overlay.addBlackLayout();
        assertTrue(service.onKeyEvent(volume));
        Host.idle(10);
        assertTrue(OverlayShowingService.isViewLocked);
        assertTrue(service.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
        Host.idle(10);
        assertFalse(OverlayShowingService.isViewLocked);
    }
}
