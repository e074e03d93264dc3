/*
 * Exercises OverlayShowingService directly. setUp grants everything, names a home app and runs the
 * service. Each test adds touch views and feeds them outside-touch taps through Host. It then
 * reads the static isViewLocked, the screen-off timeout, the window list, wake locks, the player
 * and the vibrator. Time passes only through Host.idle on the main looper, so tap gaps and timing
 * windows are exact looper milliseconds.
 */
package comm.exadoubletap.exascreenonoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import comm.exadoubletap.exascreenonoff.floatigbutton.OverlayShowingService;
import comm.exadoubletap.exascreenonoff.notification.NotificationAccessibilityService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 4, 5 and 17 in the overlay service: taps on the touch view lock, screen broadcasts unlock. */
@RunWith(RobolectricTestRunner.class)
public class OverlayServiceTest {
    private OverlayShowingService service;

    @Before
    public void setUp() {
        Host.reset();
        Host.grantAll();
        Host.homeApp("com.example.home");
        service = Host.runOverlayService();
    }

    /** Adds the off view as the app does and taps it count times, gap ms apart, the later taps dx px right of the first. */
    private void tap(int count, long gap, float dx) {
        // Each call adds a new off view, and the taps go to the newest window, which is that view.
        service.doubleTapOffView();
        View view = Host.windows().get(Host.windows().size() - 1);
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                Host.idle(gap);
            }
            // The first tap lands at x 100 and every later one at 100 + dx, so dx sets how far
            // they are from the first.
            Host.tap(view, i == 0 ? 100 : 100 + dx, 300);
        }
        // 300 ms after the last tap lets any posted lock run before the caller checks.
        Host.idle(300);
    }

    @Test
    public void tripleTapOnTheHomeScreenLaysTheBlackLayerAndAOneSecondTimeout() throws Exception {
        Host.foregroundApp("com.example.home");
        // Choice 1 needs three taps, matching the taps table in the next test.
        Host.prefs().edit().putInt(Constant.KEY_ON_SELECTED_TAP_NUMBER, 1).apply();
        tap(3, 200, 0);
        assertTrue(OverlayShowingService.isViewLocked);
        // 1000 ms is the timeout set while the black layer is laid; the broadcast and destroy
        // tests expect 30000 back afterwards.
        assertEquals(1000, Host.screenOffTimeout());
    }

    @Test
    public void lockMethodZeroLocksThroughTheDeviceAdmin() {
        Host.foregroundApp("com.example.home");
        // Method 0 locks through the device admin, so no black layer is laid but the keyguard
        // reports locked.
        Host.prefs().edit().putInt(Constant.KEY_SCREEN_LOCK_METHOD, 0).apply();
        tap(2, 100, 0);
        assertFalse(OverlayShowingService.isViewLocked);
        assertTrue(((KeyguardManager) Host.app().getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked());
    }

    @Test
    public void eachTapChoiceNeedsItsCountWithinItsWindowNearTheFirstTap() {
        Host.foregroundApp("com.example.home");
        int[] taps = {2, 3, 4, 5};
        long[] windows = {500, 700, 900, 1200};
        for (int choice = 0; choice < 4; choice++) {
            Host.prefs().edit().putInt(Constant.KEY_ON_SELECTED_TAP_NUMBER, choice).apply();
            // Gap that fits the window: choice 0 gives (500 - 20) / 1 = 480 ms; choice 3 gives
            // (1200 - 20) / 4 = 295 ms, four gaps spanning 1180 ms.
            long inside = (windows[choice] - 20) / (taps[choice] - 1);
            // One tap fewer than the choice needs, at the fitting gap.
            tap(taps[choice] - 1, inside, 0);
            // 1500 ms of idle lets any pending tap series lapse before the next round.
            Host.idle(1500);
            assertFalse("one tap short, choice " + choice, OverlayShowingService.isViewLocked);
            // Gaps 20 ms over an even share overrun the window: choice 0 gives 520 ms against 500,
            // and choice 3 gives 4 × 320 = 1280 ms against 1200.
            tap(taps[choice], windows[choice] / (taps[choice] - 1) + 20, 0);
            Host.idle(1500);
            assertFalse("too slow, choice " + choice, OverlayShowingService.isViewLocked);
            // Later taps 40 px from the first are still near enough to count.
            tap(taps[choice], inside, 40);
            assertTrue("in time within 50 px, choice " + choice, OverlayShowingService.isViewLocked);
            // Takes the black layer away so the next choice starts unlocked.
            service.removeView();
            Host.idle(1500);
        }
        tap(2, 100, 100);
        assertFalse("second tap 100 px away", OverlayShowingService.isViewLocked);
    }

    @Test
    public void fixHomeLocksOnlyOnTheHomeScreenAndOffLocksAnywhere() {
        // The foreground app is not the home app, so with fix-home left at its default the taps do
        // not lock.
        Host.foregroundApp("com.example.mail");
        tap(2, 100, 0);
        assertFalse(OverlayShowingService.isViewLocked);
        // Lets the earlier taps fall outside any window before the next series.
        Host.idle(1000);
        Host.prefs().edit().putBoolean(Constant.KEY_SWITCH_FIX_HOME_SCREEN, false).apply();
        tap(2, 100, 0);
        assertTrue(OverlayShowingService.isViewLocked);
    }

    @Test
    public void tapsWhileTypingDoNotLock() {
        Host.foregroundApp("com.example.home");
        // A text-changed event sent to the accessibility service marks typing, and taps after it
        // must not lock.
        Robolectric.buildService(NotificationAccessibilityService.class).create().get()
                .onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_VIEW_TEXT_CHANGED));
        tap(2, 100, 0);
        assertFalse(OverlayShowingService.isViewLocked);
    }

    @Test
    public void screenOnOrOffTakesTheBlackLayerAwayAndRestoresTheTimeout() throws Exception {
        // Each screen broadcast must undo the black layer, so the loop lays it again for each
        // action.
        for (String action : new String[] {Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF}) {
            service.addBlackLayout();
            assertTrue(OverlayShowingService.isViewLocked);
            Host.app().sendBroadcast(new Intent(action));
            Host.idle(10);
            assertFalse(action, OverlayShowingService.isViewLocked);
            // 30000 is the timeout Host.reset stored, so the value set while the layer was laid
            // must be undone.
            assertEquals(action, 30000, Host.screenOffTimeout());
        }
    }

    @Test
    public void stoppingTheServiceTakesItsWindowsAwayAndRestoresTheTimeout() throws Exception {
        int windows = Host.windows().size();
        // Adds the on view, the off view and the black layer, so onDestroy has three windows to
        // remove.
        service.doubleTapOnView();
        service.doubleTapOffView();
        service.addBlackLayout();
        Host.idle(10);
        service.onDestroy();
        assertEquals(windows, Host.windows().size());
        assertFalse(OverlayShowingService.isViewLocked);
        assertEquals(30000, Host.screenOffTimeout());
    }

    @Test
    public void withScreenOnEnabledScreenOffAddsTheTouchViewsAndCallsAlternateWakeAndLock() {
        Host.prefs().edit().putBoolean(Constant.KEY_SWITCH_DOUBLE_TAP_SCREEN_ON, true).apply();
        int windows = Host.windows().size();
        // With screen-on enabled, the screen-off broadcast adds both touch views.
        Host.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.idle(100);
        assertEquals("off and on views", windows + 2, Host.windows().size());
        // screenOffCallBack alternates. The first call removes the touch views and holds a wake
        // lock, and the second lays the black layer. After the wake locks are cleared, the third
        // call acquires one again.
        service.screenOffCallBack();
        assertEquals("touch views gone", windows, Host.windows().size());
        assertEquals("woken", 1, shadowOf(ShadowPowerManager.getLatestWakeLock()).getTimesHeld());
        assertFalse(OverlayShowingService.isViewLocked);
        service.screenOffCallBack();
        assertTrue(OverlayShowingService.isViewLocked);
        ShadowPowerManager.clearWakeLocks();
        service.screenOffCallBack();
        assertNotNull("woken again", ShadowPowerManager.getLatestWakeLock());
    }

    @Test
    public void soundAndVibrationFollowTheirSwitches() {
        // Registers a duration for the raw lock sound so ShadowMediaPlayer can prepare and start
        // it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + Host.app().getPackageName() + "/" + R.raw.iphone_lock),
                new ShadowMediaPlayer.MediaInfo(120, 0));
        Vibrator vibrator = (Vibrator) Host.app().getSystemService(Context.VIBRATOR_SERVICE);
        // Counts 0 to 3, with bit 0 for sound and bit 1 for vibrate, covering all four
        // combinations.
        for (int both = 0; both < 4; both++) {
            boolean sound = (both & 1) != 0;
            boolean vibrate = (both & 2) != 0;
            Host.prefs().edit().putBoolean(Constant.KEY_SWITCH_PLAY_SOUND, sound).putBoolean(Constant.KEY_SWITCH_VIBRATE, vibrate).apply();
            MediaPlayer earlier = ReflectionHelpers.getField(service, "mPlayerOn");
            service.screenOffCallBack();
            MediaPlayer player = ReflectionHelpers.getField(service, "mPlayerOn");
            // The previous player must have been released (END) before the new one was made.
            assertTrue("earlier player released " + both, earlier == null || shadowOf(earlier).getState() == ShadowMediaPlayer.State.END);
            assertEquals("sound " + both, sound, shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED);
            assertEquals("vibrate " + both, vibrate, shadowOf(vibrator).isVibrating());
            assertTrue(OverlayShowingService.isViewLocked);
            service.removeView();
            // Removes the black layer and lets its work run, so the next round starts unlocked.
            Host.idle(200);
        }
    }
}
