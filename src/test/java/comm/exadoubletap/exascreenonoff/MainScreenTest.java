/*
 * Drives MainActivity under Robolectric with every grant given and the overlay service's binder
 * registered. Each test clicks switches, rows, drawer items or the back key, then checks the
 * effects through Host and Robolectric's shadows: started, stopped and bound services, added
 * windows, stored preferences, dialogs and started activities. Each test opens its own activity
 * through open(), which keeps the controller and activity in fields for the helpers below. Dialogs
 * are read as ShadowDialog's latest dialog, so each such check must come after the click that
 * shows the dialog.
 */
package comm.exadoubletap.exascreenonoff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.navigation.NavigationView;

import comm.exadoubletap.exascreenonoff.activitiesonoff.MainActivity;
import comm.exadoubletap.exascreenonoff.activitiesonoff.PermissionActivity;
import comm.exadoubletap.exascreenonoff.activitiesonoff.PermissionActivity2;
import comm.exadoubletap.exascreenonoff.activitiesonoff.PrivacyPolicyActivity;
import comm.exadoubletap.exascreenonoff.floatigbutton.OverlayShowingService;
import comm.exadoubletap.exascreenonoff.notification.NotificationService;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 and 6 to 10 and 12 on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Kept so a test can destroy the activity and then check which connections it unbound.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Reset runs first so each test starts from cleared statics and a 30000 ms screen timeout
        // before the grants and binder are set.
        Host.reset();
        Host.grantAll();
        Host.runOverlayService();
    }

    private MainActivity open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Idling 10 ms runs the work the activity posted while starting, so the checks see its
        // settled state.
        Host.idle(10);
        return activity;
    }

    private Switch switchOf(int id) {
        return activity.findViewById(id);
    }

    /** The services started (or bound, which Robolectric lists too) since the last call. */
    private Set<String> startedServices() {
        Set<String> started = new HashSet<>();
        // Each call pops one intent from Robolectric's queue, so the loop drains it and the next
        // call sees only later starts.
        for (Intent intent; (intent = shadowOf(Host.app()).getNextStartedService()) != null; ) {
            started.add(intent.getComponent().getClassName());
        }
        return started;
    }

    private String nextStoppedService() {
        // Pops the oldest stop; with none queued the lookup returns null and the test fails on the
        // getComponent call.
        return shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName();
    }

    @Test
    public void screenOffSwitchStartsBothServicesAndAddsTheTouchViewAndOffUndoesIt() {
        open();
        assertEquals("screen-on row hidden from API 26", View.GONE, activity.findViewById(R.id.liner_on_view).getVisibility());
        int windows = Host.windows().size();
        // Drains the starts made while opening, so the set compared below holds only what the
        // click started.
        startedServices();
        switchOf(R.id.switch_double_tap_screen_off).performClick();
        assertEquals(new HashSet<>(Arrays.asList(OverlayShowingService.class.getName(), NotificationService.class.getName())),
                startedServices());
        // The touch view is counted only after 500 ms of looper time have run the work the click
        // posted.
        Host.idle(500);
        assertEquals("touch view added", windows + 1, Host.windows().size());
        assertTrue(Host.prefs().getBoolean(Constant.KEY_SWITCH_DOUBLE_TAP_SCREEN_OFF, false));

        switchOf(R.id.switch_double_tap_screen_off).performClick();
        Host.idle(500);
        assertEquals("touch view removed", windows, Host.windows().size());
        // Stops are checked in the order they were made: the overlay service first, then the
        // notification service.
        assertEquals(OverlayShowingService.class.getName(), nextStoppedService());
        assertEquals(NotificationService.class.getName(), nextStoppedService());
        assertFalse(Host.prefs().getBoolean(Constant.KEY_SWITCH_DOUBLE_TAP_SCREEN_OFF, true));

        // The stopped service disconnects the binding, which the activity still unbinds on leaving.
        ServiceConnection connection = shadowOf(Host.app()).getBoundServiceConnections().get(0);
        connection.onServiceDisconnected(new ComponentName(Host.app(), OverlayShowingService.class));
        controller.destroy();
        assertTrue(shadowOf(Host.app()).getUnboundServiceConnections().contains(connection));
    }

    @Test
    public void screenOffSwitchAddsTheTouchViewWhileScreenOnIsAlreadyOn() {
        // Stored before opening, so the screen-on side is already active when screen off is
        // switched on; one more window must still appear.
        Host.prefs().edit().putBoolean(Constant.KEY_SWITCH_DOUBLE_TAP_SCREEN_ON, true).apply();
        open();
        Host.idle(500);
        int windows = Host.windows().size();
        switchOf(R.id.switch_double_tap_screen_off).performClick();
        Host.idle(500);
        assertEquals(windows + 1, Host.windows().size());
    }

    @Test
    public void withoutEveryGrantTheScreenOffSwitchGoesBackOffAndTheChecklistOpens() {
        ((DevicePolicyManager) Host.app().getSystemService(Context.DEVICE_POLICY_SERVICE))
                .removeActiveAdmin(new ComponentName(Host.app(), DeviceAdmin.class));
        // The admin was removed just above, so one grant is missing when the activity opens.
        open();
        int windows = Host.windows().size();
        switchOf(R.id.switch_double_tap_screen_off).performClick();
        // The refused click undoes the switch at once and starts the permission checklist instead.
        assertFalse(switchOf(R.id.switch_double_tap_screen_off).isChecked());
        assertEquals(PermissionActivity2.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Even after 500 ms nothing is stored and no window is added, so the refused click queued
        // no work.
        Host.idle(500);
        assertFalse(Host.prefs().getBoolean(Constant.KEY_SWITCH_DOUBLE_TAP_SCREEN_OFF, true));
        assertEquals("no touch view", windows, Host.windows().size());
    }

    @Test
    public void eachSettingSwitchIsStoredUnderItsKey() {
        open();
        int[] ids = {R.id.switch_play_sound, R.id.switch_vibrate, R.id.switch_fix_home_screen, R.id.switch_start_on_boot};
        String[] keys = {Constant.KEY_SWITCH_PLAY_SOUND, Constant.KEY_SWITCH_VIBRATE, Constant.KEY_SWITCH_FIX_HOME_SCREEN,
                Constant.KEY_SWITCH_START_ON_BOOT};
        for (int i = 0; i < ids.length; i++) {
            for (int click = 0; click < 2; click++) {
                switchOf(ids[i]).performClick();
                // The expected value is the switch's state after each click, and the default
                // passed to getBoolean is its opposite, so a missing key fails. Two clicks per
                // switch cover both on and off.
                assertEquals(keys[i], switchOf(ids[i]).isChecked(), Host.prefs().getBoolean(keys[i], !switchOf(ids[i]).isChecked()));
            }
        }
    }

    @Test
    public void hideNotificationStopsTheRunningNotificationAndShowingItStartsIt() {
        open();
        // NotificationService is reported as running, so hiding the notification has a service to
        // stop.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(Host.app(), NotificationService.class);
        shadowOf((ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        switchOf(R.id.switch_show_notification).performClick();
        assertEquals(NotificationService.class.getName(), nextStoppedService());
        assertTrue(Host.prefs().getBoolean(Constant.KEY_SWITCH_HIDE_NOTIFICATION, false));
        startedServices();
        // With the notification hidden, switching screen off starts only the overlay service.
        switchOf(R.id.switch_double_tap_screen_off).performClick();
        assertEquals("hidden", Collections.singleton(OverlayShowingService.class.getName()), startedServices());

        // An empty running list, so showing the notification again must start the service.
        shadowOf((ActivityManager) Host.app().getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.emptyList());
        startedServices();
        switchOf(R.id.switch_show_notification).performClick();
        assertEquals(Collections.singleton(NotificationService.class.getName()), startedServices());
        assertFalse(Host.prefs().getBoolean(Constant.KEY_SWITCH_HIDE_NOTIFICATION, true));
    }

    @Test
    public void numberOfTapsDialogStoresTheChoice() {
        open();
        activity.findViewById(R.id.linear_number_of_tabs).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        assertEquals(MainActivity.tapOptions.length, list.getCount());
        // Clicks the row at position 1; the stored value is that position, and picking a row also
        // closes the dialog.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(1, Host.prefs().getInt(Constant.KEY_ON_SELECTED_TAP_NUMBER, -1));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void lockMethodDialogStoresTheTappedRowAndNotItsPreset() {
        open();
        activity.findViewById(R.id.linear_lock_screen).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The timeout button is checked when no method is stored, yet nothing is written until a
        // row is clicked.
        assertTrue("timeout preset", ((RadioButton) dialog.findViewById(R.id.timeout)).isChecked());
        assertFalse("preset not written", Host.prefs().contains(Constant.KEY_SCREEN_LOCK_METHOD));
        // The admin row stores 0 and, below, the time-out row stores 1; either click closes the
        // dialog.
        dialog.findViewById(R.id.admin_block).performClick();
        assertEquals(0, Host.prefs().getInt(Constant.KEY_SCREEN_LOCK_METHOD, -1));
        assertFalse(dialog.isShowing());

        activity.findViewById(R.id.linear_lock_screen).performClick();
        // Reads the earlier dialog reference, so the activity reshows that same dialog, now preset
        // to admin from the stored 0.
        assertTrue("admin preset", ((RadioButton) dialog.findViewById(R.id.admin)).isChecked());
        dialog.findViewById(R.id.time_out_block).performClick();
        assertEquals(1, Host.prefs().getInt(Constant.KEY_SCREEN_LOCK_METHOD, -1));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void uninstallGuideDeactivatesTheAdminAndOpensThePermissionScreen() {
        open();
        activity.findViewById(R.id.linear_uninstall_guide).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the positive button run before the admin state and the started
        // activity are checked.
        Host.idle(10);
        assertFalse(Util.isAdministratorPermission(Host.app()));
        assertEquals(PermissionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A second activity, opened without the admin, shows a toast instead of the dialog.
        open();
        activity.findViewById(R.id.linear_uninstall_guide).performClick();
        assertEquals("Administrator permission not activate.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerItemsRateShareMoreAppsAndPrivacyPolicy() {
        open();
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        // performIdentifierAction runs the drawer item's handler as a tap would.
        navigation.getMenu().performIdentifierAction(R.id.nav_rate, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.rate_now) != null);

        navigation.getMenu().performIdentifierAction(R.id.nav_share, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT; its text must end with the
        // package's store id.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=" + Host.app().getPackageName()));

        navigation.getMenu().performIdentifierAction(R.id.nav_more, 0);
        assertEquals("https://play.google.com/store/apps/developer?id=" + activity.getString(R.string.developer_id),
                shadowOf(activity).getNextStartedActivity().getDataString());

        navigation.getMenu().performIdentifierAction(R.id.nav_privacy, 0);
        assertEquals(PrivacyPolicyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backShowsTheRateDialogFirstThenMovesTheTaskBack() {
        open();
        // The first back press records a launch through RateUsDialog and shows the dialog.
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        SharedPreferences rater = Host.app().getSharedPreferences("app_rater", 0);
        // The launch count default of 1 plus this one launch gives 2.
        assertEquals(2, rater.getInt(Constant.KEY_TOTAL_LAUNCH_COUNT, 0));
        dialog.findViewById(R.id.never).performClick();
        assertEquals(2, rater.getInt(Constant.KEY_NEVER_COUNT, 0));
        assertFalse(dialog.isShowing());

        // With never counted, the next back press moves the task back, and the latest dialog is
        // still the first one, so no new dialog was built.
        activity.onBackPressed();
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertTrue(dialog == ShadowDialog.getLatestDialog());
    }

    @Test
    public void rateDialogCountersAndWhenItIsDueAgain() {
        open();
        SharedPreferences rater = Host.app().getSharedPreferences("app_rater", 0);
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.remindme).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Remind me writes neither counter.
        assertFalse(rater.contains(Constant.KEY_NEVER_COUNT) || rater.contains(Constant.KEY_RATE_COUNT));

        // 86400000 ms is one day; one second more puts the stored launch time past it.
        long dayAndMore = 86400000L + 1000;
        // Back-dating the last launch makes the dialog due again on the next back press.
        rater.edit().putLong(Constant.KEY_LAUNCH_DATE_TIME, System.currentTimeMillis() - dayAndMore).apply();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("due a day later", dialog.isShowing());
        dialog.findViewById(R.id.rate_now).performClick();
        assertEquals(2, rater.getInt(Constant.KEY_RATE_COUNT, 0));
        // Robolectric records the market intent without throwing, so the web fallback is never
        // reached.
        assertEquals("market://details?id=" + Host.app().getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());

        // The launch time is back-dated again, but a rate count of 3 keeps the dialog from
        // showing, so back only moves the task back.
        rater.edit().putLong(Constant.KEY_LAUNCH_DATE_TIME, System.currentTimeMillis() - dayAndMore)
                .putInt(Constant.KEY_RATE_COUNT, 3).apply();
        activity.onBackPressed();
        assertTrue("rated too often", shadowOf(activity).isTaskMovedToBack());
    }
}
