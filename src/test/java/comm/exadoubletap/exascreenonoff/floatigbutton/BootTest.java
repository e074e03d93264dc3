/*
 * Tests the start-on-boot path. DeviceBootReceiver schedules a JobScheduler job for MyService only
 * when its conditions hold. MyService.onHandleWork starts OverlayShowingService with the addView
 * extra and NotificationService. The overlay service then adds the touch view window. setUp turns
 * on start on boot and double-tap screen off, so each test can remove one condition at a time and
 * check that no job is scheduled.
 */
package comm.exadoubletap.exascreenonoff.floatigbutton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import comm.exadoubletap.exascreenonoff.Constant;
import comm.exadoubletap.exascreenonoff.DeviceBootReceiver;
import comm.exadoubletap.exascreenonoff.Host;
import comm.exadoubletap.exascreenonoff.notification.NotificationService;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 14: start on boot through DeviceBootReceiver and MyService. */
@RunWith(RobolectricTestRunner.class)
public class BootTest {

    @Before
    public void setUp() {
        Host.reset();
        // These two switches make the stored preferences qualify for boot; grants still have to be
        // given by each test.
        Host.prefs().edit().putBoolean(Constant.KEY_SWITCH_START_ON_BOOT, true)
                .putBoolean(Constant.KEY_SWITCH_DOUBLE_TAP_SCREEN_OFF, true).apply();
    }

    /**
     * BOOT_COMPLETED goes out as a real broadcast, so the receiver's manifest registration is
     * exercised, and Host.idle lets it be delivered. Any other action is handed straight to
     * onReceive, so it is the receiver's own action check that rejects it. The returned jobs
     * accumulate within a test, so a job scheduled early would make later empty checks fail.
     */
    private List<JobInfo> boot(String action) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            Host.app().sendBroadcast(new Intent(action));
            Host.idle(10);
        } else {
            new DeviceBootReceiver().onReceive(Host.app(), new Intent(action));
        }
        return ((JobScheduler) Host.app().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
    }

    @Test
    public void bootStartsTheOverlayWithItsTouchViewAndTheNotification() {
        Host.grantAll();
        List<JobInfo> jobs = boot(Intent.ACTION_BOOT_COMPLETED);
        // A qualifying boot must schedule exactly one job, and that job must be for MyService.
        assertEquals(1, jobs.size());
        assertEquals(MyService.class.getName(), jobs.get(0).getService().getClassName());

        // onHandleWork is called directly instead of waiting for the scheduler. Started services
        // are read in start order: the overlay first with addView true, then the notification.
        Robolectric.buildService(MyService.class).create().get().onHandleWork(new Intent());
        Intent overlay = shadowOf(Host.app()).getNextStartedService();
        assertEquals(OverlayShowingService.class.getName(), overlay.getComponent().getClassName());
        assertTrue(overlay.getBooleanExtra("addView", false));
        assertEquals(NotificationService.class.getName(),
                shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());

        int windows = Host.windows().size();
        // Starting the overlay service with the intent MyService sent must add exactly one window,
        // the touch view.
        Robolectric.buildService(OverlayShowingService.class, overlay).create().startCommand(0, 1);
        assertEquals("touch view", windows + 1, Host.windows().size());
    }

    @Test
    public void bootNeedsStartOnBootATapOptionEveryGrantAndTheBootAction() {
        // Conditions are added one at a time. With no grants, then with all but admin, nothing is
        // scheduled. A locked-boot action, start on boot switched off, or both tap options off
        // each also block scheduling.
        assertTrue("no grants", boot(Intent.ACTION_BOOT_COMPLETED).isEmpty());
        Host.grantOverlayAndWriteSettings();
        Host.grantAccessibility();
        Host.grantUsageAccess();
        assertTrue("no admin", boot(Intent.ACTION_BOOT_COMPLETED).isEmpty());
        Host.grantAdmin();
        assertTrue("another action", boot(Intent.ACTION_LOCKED_BOOT_COMPLETED).isEmpty());
        Host.prefs().edit().putBoolean(Constant.KEY_SWITCH_START_ON_BOOT, false).apply();
        assertTrue("start on boot off", boot(Intent.ACTION_BOOT_COMPLETED).isEmpty());
        Host.prefs().edit().putBoolean(Constant.KEY_SWITCH_START_ON_BOOT, true)
                .putBoolean(Constant.KEY_SWITCH_DOUBLE_TAP_SCREEN_OFF, false).apply();
        assertTrue("no tap option", boot(Intent.ACTION_BOOT_COMPLETED).isEmpty());
        Host.prefs().edit().putBoolean(Constant.KEY_SWITCH_DOUBLE_TAP_SCREEN_ON, true).apply();
        // Double tap screen on alone counts as a tap option, so one job is scheduled.
        assertEquals("screen on alone", 1, boot(Intent.ACTION_BOOT_COMPLETED).size());
    }

    @Test
    public void hiddenNotificationIsNotStartedOnBoot() {
        // With the notification hidden, MyService must start only the overlay service; the second
        // read finds nothing.
        Host.prefs().edit().putBoolean(Constant.KEY_SWITCH_HIDE_NOTIFICATION, true).apply();
        Robolectric.buildService(MyService.class).create().get().onHandleWork(new Intent());
        assertEquals(OverlayShowingService.class.getName(),
                shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(Host.app()).getNextStartedService());
    }
}
