/*
 * Watches touches on the view it is attached to. When the configured number of touches arrives
 * close together in time and place, it finds the foreground app and calls
 * OverlayShowingService.screenOffCallBack. onTouch keeps the sequence count in the static
 * offCount, which every instance shares, and a delayed Handler task clears the count when the time
 * window ends. retriveNewApp gathers candidate packages. A single candidate goes straight to
 * satisfyPurpose; otherwise ForegroundCheckTask checks them off the main thread and reports back
 * through Callback. satisfyPurpose applies the home-screen-only setting and makes the call after
 * 200 ms.
 */
package comm.exadoubletap.exascreenonoff;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import comm.exadoubletap.exascreenonoff.floatigbutton.OverlayShowingService;
import comm.exadoubletap.exascreenonoff.notification.NotificationAccessibilityService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class HomeScreenTouch implements View.OnTouchListener {
    GestureDetector gestureDetector;
    private Context offContext;
    private SharedPreferences sharedPreferences;
    /**
     * Zeroed both when a sequence completes and when the delayed reset runs. While it is 0, the
     * next touch sets the reference point.
     */
    public static int offCount = 0;
    /**
     * True between sequences. The first counted touch clears it and opens a new time window.
     */
    private boolean offFirstTime = true;
    private long offFirstTimeClickTime = 0;
    private long offLastTimeClickTime = 0;
    /**
     * Time in ms that the whole sequence must fit in. It is recomputed from the tap option on the
     * first touch of each sequence, so 230 only holds before any touch arrives.
     */
    private int offDelayMillis = 230;
    /**
     * Tap option index read from ON_SELECTED_TAP_NUMBER; getValueFromPosition converts it to the
     * number of touches needed.
     */
    private int offNumberOfTaps = 0;
    private boolean offFixHome = false;
    private OverlayShowingService offOverlayShowingService;
    /**
     * Bound to the looper of the thread that builds this object, which is the thread the reset
     * task runs on.
     */
    private Handler offHandler = new Handler();
    /**
     * Point of the first touch of the current sequence. It is written only while offCount is 0.
     */
    PointF position = new PointF();

    public HomeScreenTouch(Context context, OverlayShowingService overlayShowingService) {
        this.offContext = context;
        this.offOverlayShowingService = overlayShowingService;
        this.sharedPreferences = this.offContext.getSharedPreferences("DoubleTapScreenOnOffSharePreference", Context.MODE_PRIVATE);
        this.gestureDetector = new GestureDetector(this.offContext, new SimpleTouchGesture());
    }

    /**
     * No action filter is applied. Every delivered event that is within 50 pixels of the reference
     * point on both axes adds one to offCount, whether it is a down, a move or an up.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        Log.e("event123", (motionEvent.getAction() & MotionEvent.ACTION_MASK) + "," + motionEvent.getX() + "," + motionEvent.getY());
        if (offCount == 0) {
            this.position.x = motionEvent.getX();
            this.position.y = motionEvent.getY();
        }
        // Ignore touches that land too far from the first tap of the sequence
        if (offCount != 0 && (Math.abs(motionEvent.getX() - this.position.x) > 50.0f || Math.abs(motionEvent.getY() - this.position.y) > 50.0f)) {
            Log.e("back", "here");
            // Returning here leaves offCount and the timer unchanged, so a stray touch neither
            // counts nor restarts the window.
            return false;
        }
        offCount++;
        // Runs on the first counted touch only. It records that touch's down time, re-reads the
        // settings and arms the reset timer, so a setting changed mid-sequence takes effect from
        // the next sequence.
        if (this.offFirstTime) {
            this.offFirstTimeClickTime = motionEvent.getDownTime();
            this.offFirstTime = false;
            // Home-screen-only mode counts as on when it has never been saved.
            this.offFixHome = this.sharedPreferences.getBoolean("SWITCH_FIX_HOME_SCREEN", true);
            int selectedTapNumber = this.sharedPreferences.getInt("ON_SELECTED_TAP_NUMBER", 0);
            this.offNumberOfTaps = selectedTapNumber;
            // More taps get a wider window: option 0 (2 taps) gets 500 ms, 1 (3 taps) 700, 2 (4
            // taps) 900, and anything else (5 taps) 1200.
            if (selectedTapNumber == 0) {
                this.offDelayMillis = 500;
            } else if (selectedTapNumber == 1) {
                this.offDelayMillis = 700;
            } else if (selectedTapNumber == 2) {
                this.offDelayMillis = 900;
            } else {
                this.offDelayMillis = 1200;
            }
            // Reset the tap sequence once the time window has passed. A reset still pending from
            // an earlier sequence is dropped, so it can't cut this one short.
            this.offHandler.removeCallbacksAndMessages(null);
            this.offHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    HomeScreenTouch.this.offFirstTime = true;
                    HomeScreenTouch.offCount = 0;
                }
            }, this.offDelayMillis);
        }
        // The sequence is complete, for example when offCount reaches 3 under option 1. The
        // counters reset whether or not the screen-off path runs, and the reset task stays posted;
        // the next sequence's first touch removes it.
        if (offCount == getValueFromPosition(this.offNumberOfTaps)) {
            offCount = 0;
            long downTime = motionEvent.getDownTime();
            this.offLastTimeClickTime = downTime;
            this.offFirstTime = true;
            // Continues only when the last down is within the window of the first and keyboardShow
            // is true. For example, with option 0 and a first down at 10000, a completing down at
            // 10400 gives 400 ≤ 500 and continues, while one at 10600 stops here.
            if (downTime - this.offFirstTimeClickTime <= this.offDelayMillis && NotificationAccessibilityService.keyboardShow) {
                ArrayList<String> recentApps = retriveNewApp();
                // A single candidate needs no foreground check. An empty list also goes to the
                // task, which then finds nothing and calls nothing back.
                if (recentApps.size() == 1) {
                    satisfyPurpose(recentApps.get(0));
                } else {
                    new ForegroundCheckTask(recentApps, new Callback() {
                        @Override
                        public void onPackageFound(String packageName) {
                            HomeScreenTouch.this.satisfyPurpose(packageName);
                        }
                    }).execute();
                }
            }
            this.offFirstTimeClickTime = 0;
            this.offLastTimeClickTime = 0;
        }
        // Events are never consumed here; both exits return false.
        return false;
    }

    /**
     * foregroundPackage is checked against homePackage, the default handler of the MAIN/HOME
     * intent. From API 21, with home-only mode on, it continues only for that package or a package
     * name containing "launcher"; with the mode off, it always continues. Below 21 the argument is
     * ignored and running processes are scanned instead. Each foreground match posts its own
     * delayed call, which checks keyboardShow again before firing.
     */
    private void satisfyPurpose(String foregroundPackage) {
        Log.e("appage", foregroundPackage + "," + NotificationAccessibilityService.currentApp);
        String homePackage = this.offContext.getPackageManager().resolveActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), PackageManager.MATCH_DEFAULT_ONLY).activityInfo.packageName;
        Log.e("string", homePackage + " a");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (this.offFixHome) {
                if (!foregroundPackage.equalsIgnoreCase(homePackage) && !foregroundPackage.contains("launcher")) {
                    return;
                }
                // Each branch waits 200 ms on a Handler bound to the calling thread before calling
                // screenOffCallBack.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("clicked", "here");
                        HomeScreenTouch.this.offOverlayShowingService.screenOffCallBack();
                    }
                }, 200L);
                return;
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e("clicked", "here1");
                    HomeScreenTouch.this.offOverlayShowingService.screenOffCallBack();
                }
            }, 200L);
            return;
        }
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : ((ActivityManager) this.offContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses()) {
            if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (this.offFixHome) {
                    if (runningAppProcessInfo.processName.equalsIgnoreCase(homePackage)) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (NotificationAccessibilityService.keyboardShow) {
                                    HomeScreenTouch.this.offOverlayShowingService.screenOffCallBack();
                                }
                            }
                        }, 200L);
                    }
                } else {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (NotificationAccessibilityService.keyboardShow) {
                                HomeScreenTouch.this.offOverlayShowingService.screenOffCallBack();
                            }
                        }
                    }, 200L);
                }
            }
        }
    }

    private boolean checkListObjectContains(ArrayList<String> list, String value) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).contains(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * AsyncTask runs onPostExecute on the main thread, so the chosen package is delivered there.
     */
    public interface Callback {
        void onPackageFound(String packageName);
    }

    /**
     * Checks candidates in list order, so the first one found in the foreground wins. The process
     * scan runs in doInBackground, and the result is handled in onPostExecute.
     */
    class ForegroundCheckTask extends AsyncTask<Void, Void, String> {
        Callback callback;
        ArrayList<String> packageNames;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.e("inForeground", "Started");
        }

        public ForegroundCheckTask(ArrayList<String> packageNames, Callback callback) {
            this.packageNames = packageNames;
            this.callback = callback;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Returns the first candidate whose process is in the foreground, or null when none
            // is.
            for (int i = 0; i < this.packageNames.size(); i++) {
                boolean isAppOnForeground = isAppOnForeground(this.packageNames.get(i));
                Log.e("inFG", this.packageNames + ": " + isAppOnForeground);
                if (isAppOnForeground) {
                    return this.packageNames.get(i);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String packageName) {
            super.onPostExecute(packageName);
            // TextUtils.isEmpty also covers the null returned when no candidate was found.
            if (!TextUtils.isEmpty(packageName)) {
                this.callback.onPackageFound(packageName);
                return;
            }
            // Fall back to the first candidate that looks like a launcher
            for (int i = 0; i < this.packageNames.size(); i++) {
                // The last test ignores case, but the first two do not. If no candidate matches,
                // no callback runs and the taps have no effect.
                if (this.packageNames.get(i).startsWith("com.android") || this.packageNames.get(i).contains("launcher") || this.packageNames.get(i).equalsIgnoreCase("com.miui.home")) {
                    this.callback.onPackageFound(this.packageNames.get(i));
                    return;
                }
            }
        }

        /**
         * Looks for a process of foreground importance whose name exactly equals packageName,
         * case-sensitive. A null process list gives false.
         */
        private boolean isAppOnForeground(String packageName) {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) HomeScreenTouch.this.offContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
            if (runningAppProcesses == null) {
                return false;
            }
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && runningAppProcessInfo.processName.equals(packageName)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * From API 21 it reads usage stats over all time, takes the most recently used entry as the
     * anchor, and adds earlier entries used within 100 ms of the anchor's time. Below 21 it
     * returns only the top task's package. A null or empty stats result gives an empty list.
     */
    private ArrayList<String> retriveNewApp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ArrayList<String> recentApps = new ArrayList<>();
            UsageStatsManager usageStatsManager = (UsageStatsManager) this.offContext.getSystemService(Context.USAGE_STATS_SERVICE);
            long currentTimeMillis = System.currentTimeMillis();
            List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0L, currentTimeMillis);
            if (queryUsageStats != null && queryUsageStats.size() > 0) {
                // Sorts in ascending order of last-used time, so the newest entry ends up last.
                Collections.sort(queryUsageStats, new Comparator<UsageStats>() {
                    @Override
                    public int compare(UsageStats first, UsageStats second) {
                        return Long.compare(first.getLastTimeUsed(), second.getLastTimeUsed());
                    }
                });
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat();
                SimpleDateFormat lastUsedFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss:S a");
                // This loop only logs and changes nothing.
                for (UsageStats usageStats : queryUsageStats) {
                    long firstTimeStamp = usageStats.getFirstTimeStamp();
                    String beginTime = simpleDateFormat.format(new Date(firstTimeStamp));
                    long lastTimeStamp = usageStats.getLastTimeStamp();
                    String endTime = simpleDateFormat.format(new Date(lastTimeStamp));
                    String lastTime = lastUsedFormat.format(new Date(usageStats.getLastTimeUsed()));
                    long totalTimeInForeground = usageStats.getTotalTimeInForeground() / 1000;
                    Log.e("Pkg = ", usageStats.getPackageName() + ", beginTime " + beginTime + ", endTime= " + endTime + ", lastTime = " + lastTime + ", totalTime = " + totalTimeInForeground);
                }
                int size = queryUsageStats.size();
                // When the newest entry is the "android" package, it is dropped and the next
                // newest becomes the anchor.
                if (queryUsageStats.get(size - 1).getPackageName().equals("android")) {
                    queryUsageStats.remove(size - 1);
                    size = size - 1;
                }
                long lastTimeUsed = queryUsageStats.get(size - 1).getLastTimeUsed();
                recentApps.add(queryUsageStats.get(size - 1).getPackageName());
                // Collect the apps used within the same moment as the most recent one
                for (int index = queryUsageStats.size() - 2; index >= 0 && checkRange(queryUsageStats.get(index).getLastTimeUsed(), lastTimeUsed); index--) {
                    recentApps.add(queryUsageStats.get(index).getPackageName());
                }
            }
            Log.e("packageApp", "Current App in foreground is: " + Arrays.asList(recentApps).toString());
            return recentApps;
        }
        // Below API 21 the single candidate is the top activity of the newest running task.
        String packageName = ((ActivityManager) this.offContext.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity.getPackageName();
        Log.e("packageApp", "Current App in foreground is: " + packageName);
        ArrayList<String> recentApps = new ArrayList<>();
        recentApps.add(packageName);
        return recentApps;
    }

    /**
     * True when the two times differ by less than 100 ms in either direction; a difference of
     * exactly 100 is out of range.
     */
    public boolean checkRange(long time, long otherTime) {
        long difference = time - otherTime;
        Log.e("value", "" + Math.abs(difference));
        return Math.abs(difference) < 100;
    }

    // Maps the selected tap option to the number of taps required
    private int getValueFromPosition(int position) {
        if (position == 0) {
            return 2;
        }
        if (position == 1) {
            return 3;
        }
        if (position == 2) {
            return 4;
        }
        // Every other option, negatives included, needs 5 taps, which matches the 1200 ms window
        // set in onTouch.
        return 5;
    }

    public class SimpleTouchGesture extends GestureDetector.SimpleOnGestureListener {
        public SimpleTouchGesture() {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            Log.e("tapasd", "tapUp");
            return super.onSingleTapUp(motionEvent);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            Log.e("tapasd", "tapConfirmed");
            return super.onSingleTapConfirmed(motionEvent);
        }

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            Log.e("tapasd", "down");
            return super.onDown(motionEvent);
        }
    }
}
