/*
 * Shows a rating dialog and keeps its counters in the "app_rater" preferences. app_launched stamps
 * the launch times and the launch count, then hands off to showRateDialog. showRateDialog builds
 * the dialog from the caller's layout and wires its three buttons by the ids passed in. Those ids
 * must name views inside that layout, because each one is looked up on the shown dialog and given
 * a click listener. The buttons write their counters to the same preferences file, so they share
 * it with the launch stamps.
 */
package comm.exadoubletap.exascreenonoff;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * The rate dialog. Its counters live in the preferences "app_rater" under the keys MainActivity
 * reads, with the same defaults.
 */
public class RateUsDialog {

    /**
     * Records this showing (first launch time when unset, launch time now, launch count + 1) and
     * shows the dialog, which cannot be cancelled.
     */
    public static void app_launched(Activity activity, int layoutId, int neverId, int remindMeId, int rateNowId) {
        SharedPreferences prefs = activity.getSharedPreferences("app_rater", Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        SharedPreferences.Editor editor = prefs.edit();
        // A stored zero counts as unset, so the first launch time is written once and kept on
        // later calls.
        if (prefs.getLong(Constant.KEY_FIRST_LAUNCH_DATE_TIME, 0) == 0) {
            editor.putLong(Constant.KEY_FIRST_LAUNCH_DATE_TIME, now);
        }
        editor.putLong(Constant.KEY_LAUNCH_DATE_TIME, now);
        // The read default is 1, so the first call stores 2 rather than 1; MainScreenTest expects
        // 2 after one back press.
        editor.putInt(Constant.KEY_TOTAL_LAUNCH_COUNT, prefs.getInt(Constant.KEY_TOTAL_LAUNCH_COUNT, 1) + 1);
        // apply updates the in-memory values at once and writes to disk in the background, so the
        // counters are already visible to the dialog's listeners.
        editor.apply();
        showRateDialog(activity, layoutId, neverId, remindMeId, rateNowId, false);
    }

    /**
     * "Never" and "Rate now" each add one to their counter; every button closes the dialog.
     */
    public static void showRateDialog(final Activity activity, int layoutId, int neverId, int remindMeId, int rateNowId, boolean cancelable) {
        final SharedPreferences prefs = activity.getSharedPreferences("app_rater", Context.MODE_PRIVATE);
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("Rate " + activity.getString(R.string.app_name))
                .setView(layoutId)
                .setCancelable(cancelable)
                .create();
        // The views of the layout given to setView exist only once the dialog is shown, so the
        // lookups below must follow show(). An id missing from that layout makes findViewById
        // return null and the listener call throw.
        dialog.show();
        dialog.findViewById(neverId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same default of 1 as the launch count, so the first tap on this button
                // stores 2.
                prefs.edit().putInt(Constant.KEY_NEVER_COUNT, prefs.getInt(Constant.KEY_NEVER_COUNT, 1) + 1).apply();
                dialog.dismiss();
            }
        });
        dialog.findViewById(remindMeId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(rateNowId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is applied before any intent is sent, so it rises even if neither
                // store intent can be started.
                prefs.edit().putInt(Constant.KEY_RATE_COUNT, prefs.getInt(Constant.KEY_RATE_COUNT, 1) + 1).apply();
                try {
                    // Tries the store app's market: scheme first; if no activity handles it, the
                    // catch retries with the store's web page for the same package id.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                }
                dialog.dismiss();
            }
        });
    }
}
