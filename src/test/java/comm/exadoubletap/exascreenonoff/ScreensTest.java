/*
 * Robolectric tests that drive the first-run permission walkthrough (PermissionActivity), the
 * second permission checklist (PermissionActivity2), the privacy policy screen, the DeviceAdmin
 * receiver and the BlackOverlay activity. Assertions check the intents these screens start, their
 * view state and the preferences and settings they write. Each test starts with no grants held,
 * then grants through Host exactly what its scenario needs. Activities are rebuilt, recreated or
 * paused and resumed after a grant changes, because the screens re-read grants at those points.
 * The helpers pageButton and request simulate one trip out to a Settings screen and back from a
 * walkthrough page.
 */
package comm.exadoubletap.exascreenonoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import comm.exadoubletap.exascreenonoff.activitiesonoff.BlackOverlay;
import comm.exadoubletap.exascreenonoff.activitiesonoff.MainActivity;
import comm.exadoubletap.exascreenonoff.activitiesonoff.PermissionActivity;
import comm.exadoubletap.exascreenonoff.activitiesonoff.PermissionActivity2;
import comm.exadoubletap.exascreenonoff.activitiesonoff.PrivacyPolicyActivity;
import comm.exadoubletap.exascreenonoff.adminpermission.PermissionFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

/** Jobs 2, 3, 11, 15 and 18: the permission screens, the privacy policy, the device admin, the black overlay. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() {
        // Resetting and then denying before each test means a grant seen in a test always comes
        // from that test's own steps, so the order of grant calls inside a test decides what each
        // screen sees.
        Host.reset();
        Host.denyAll();
    }

    /**
     * Finds a walkthrough page by the index field of its PermissionFragment, not by pager
     * position. Every attached fragment is cast, so any other fragment type in the manager would
     * throw ClassCastException. A page whose fragment is not attached gives an AssertionError.
     * With ViewPager's default offscreen limit of one, pages 0 and 1 are both attached.
     */
    private static Button pageButton(PermissionActivity activity, int index) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (((PermissionFragment) fragment).index == index) {
                return fragment.getView().findViewById(R.id.button);
            }
        }
        throw new AssertionError("no page " + index);
    }

    /** The user opens the page's Settings screen, grants there (grant) and comes back. */
    private static Intent request(PermissionActivity activity, int index, Runnable grant) {
        // The click must start an activity for result, since the next line consumes that request;
        // the grant then runs while the app is away, as if the user granted it in Settings.
        pageButton(activity, index).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        grant.run();
        // The result code is RESULT_CANCELED, so a page only shows as granted if the activity
        // re-checks the grant itself rather than trusting the code.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        return request.intent;
    }

    @Test
    public void walkthroughGrantsOverlayThenWriteSettingsThenStartsTheApp() {
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class).setup();
        PermissionActivity activity = controller.get();
        Intent overlay = request(activity, 0, () -> ShadowSettings.setCanDrawOverlays(true));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        assertEquals("package:" + Host.app().getPackageName(), overlay.getDataString());
        // The overlay page is checked on a recreated activity, so "Permission Granted!", the
        // disabled button and the pager moving to page 1 must come from reading the grant on
        // creation. The old activity reference is replaced, and the helpers must use the new one.
        activity = controller.recreate().get();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals("Permission Granted!", pageButton(activity, 0).getText().toString());
        assertFalse(pageButton(activity, 0).isEnabled());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.GONE, activity.findViewById(R.id.finalPage).getVisibility());

        // The combined grant is passed here, so both walkthrough permissions are held when the
        // result arrives. The final page then replaces the pager in place, without a recreate.
        Intent write = request(activity, 1, Host::grantOverlayAndWriteSettings);
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, write.getAction());
        assertEquals(View.GONE, pager.getVisibility());
        ViewGroup finalPage = activity.findViewById(R.id.finalPage);
        assertEquals(View.VISIBLE, finalPage.getVisibility());
        // The last child of the final page is taken to be the start control, so a view added after
        // it in the layout would change what is clicked.
        finalPage.getChildAt(finalPage.getChildCount() - 1).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void walkthroughPassesOverHeldGrantsAndAPageNotGrantedStays() {
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        // The grant step does nothing here, so page 0 keeps its button enabled and the pager stays
        // on page 0.
        request(activity, 0, () -> { });
        assertTrue(pageButton(activity, 0).isEnabled());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());

        ShadowSettings.setCanDrawOverlays(true);
        // A fresh activity with the overlay already held must open on page 1, skipping the granted
        // page.
        activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        assertEquals("overlay held", 1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());

        Host.grantOverlayAndWriteSettings();
        // With both permissions held, the activity must start MainActivity with
        // FLAG_ACTIVITY_NO_ANIMATION and finish straight away, showing no page.
        activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void checklistOpensEachRequestMarksHeldGrantsDoneAndClosesWhenAllAreHeld() {
        // Walkthrough permissions are granted first so that only the three checklist items are
        // missing. button2 opens accessibility settings, button3 opens usage access, and button1
        // asks to add DeviceAdmin as a device admin.
        Host.grantOverlayAndWriteSettings();
        ActivityController<PermissionActivity2> controller = Robolectric.buildActivity(PermissionActivity2.class).setup();
        PermissionActivity2 activity = controller.get();
        activity.findViewById(R.id.button2).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.button3).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        activity.findViewById(R.id.button1).performClick();
        assertEquals(new ComponentName(Host.app(), DeviceAdmin.class),
                shadowOf(activity).getNextStartedActivity().getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));

        Host.grantAccessibility();
        // The checklist re-reads grants on resume. A held item turns to a disabled "Done" button,
        // a missing one stays enabled, and the screen stays open while anything is missing.
        controller.pause().resume();
        Button accessibility = activity.findViewById(R.id.button2);
        assertEquals("Done", accessibility.getText().toString());
        assertFalse(accessibility.isEnabled());
        assertTrue(activity.findViewById(R.id.button1).isEnabled());
        assertFalse(activity.isFinishing());

        Host.grantUsageAccess();
        Host.grantAdmin();
        // Once accessibility, usage access and admin are all held, the next resume must finish the
        // checklist.
        controller.pause().resume();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyPolicyShowsTheBundledPageAndTheArrowGoesBack() {
        PrivacyPolicyActivity activity = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.privacypolicyweb);
        assertEquals("file:///android_asset/privacypolicy.html", shadowOf(web).getLastLoadedUrl());
        Toolbar toolbar = activity.findViewById(R.id.privacy_toolbar);
        // Toolbar creates its navigation button without a layout id, so the loop finds it by type
        // and clicks it; the activity must then finish.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deviceAdminStoresItsStateAndWarnsOnDisableRequest() {
        DeviceAdmin admin = new DeviceAdmin();
        admin.onEnabled(Host.app(), new Intent());
        // onEnabled must store true under ADMIN_PERMISSION.
        assertTrue(Host.prefs().getBoolean(Constant.ADMIN_PERMISSION, false));
        admin.onDisabled(Host.app(), new Intent());
        // Reading with a default of true proves that onDisabled wrote false, rather than only
        // leaving the key unset. The disable warning is then compared as exact text.
        assertFalse(Host.prefs().getBoolean(Constant.ADMIN_PERMISSION, true));
        assertEquals("admin_receiver_status_disable_warning", admin.onDisableRequested(Host.app(), new Intent()).toString());
    }

    @Test
    public void blackOverlayShortensTheTimeoutAfterHalfASecondAndRestoresItOnLeaving() throws Exception {
        ActivityController<BlackOverlay> controller = Robolectric.buildActivity(BlackOverlay.class).setup();
        assertTrue((controller.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Before the delay runs out, the screen-off timeout must still be 30000 ms. 500 ms later
        // it must be 1000 ms, and pausing must restore 30000 and finish the overlay.
        assertEquals(30000, Host.screenOffTimeout());
        Host.idle(500);
        assertEquals(1000, Host.screenOffTimeout());
        controller.pause();
        assertEquals(30000, Host.screenOffTimeout());
        assertTrue(controller.get().isFinishing());

        // An overlay paused before 500 ms must cancel its pending change, so the timeout stays at
        // 30000 even after the delay passes.
        Robolectric.buildActivity(BlackOverlay.class).setup().pause();
        Host.idle(500);
        assertEquals("left before the swap", 30000, Host.screenOffTimeout());

        BlackOverlay overlay = Robolectric.buildActivity(BlackOverlay.class).setup().get();
        // A volume key press must be consumed (true) and must close the overlay.
        assertTrue(overlay.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(overlay.isFinishing());
    }
}
