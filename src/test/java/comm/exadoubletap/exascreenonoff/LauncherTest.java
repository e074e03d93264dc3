/*
 * Runs the app's launch activity under Robolectric and checks which screen it opens once its
 * splash delay ends. The first test denies the grants and the second gives them all. The started
 * intent's class name is what each test compares.
 */
package comm.exadoubletap.exascreenonoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import comm.exadoubletap.exascreenonoff.activitiesonoff.MainActivity;
import comm.exadoubletap.exascreenonoff.activitiesonoff.PermissionActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the launcher activity shows the splash for 3 s, then opens the screen the grants allow. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /**
     * Resolves the launcher activity from the package manager rather than naming it, then builds
     * it through the full lifecycle. The main looper is advanced 2900 ms to prove nothing starts
     * early, then 100 ms more so the 3000 ms delay expires. The intent started by the splash is
     * then read and returned.
     */
    private Intent afterSplash() throws Exception {
        Host.runOverlayService();
        Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void withoutTheGrantsTheLauncherOpensThePermissionWalkthrough() throws Exception {
        Host.denyAll();
        assertEquals(PermissionActivity.class.getName(), afterSplash().getComponent().getClassName());
    }

    @Test
    public void withTheGrantsTheLauncherOpensTheMainScreen() throws Exception {
        Host.grantAll();
        assertEquals(MainActivity.class.getName(), afterSplash().getComponent().getClassName());
    }
}
