/*
 * String keys for the app's shared preferences, plus the name of the preferences file.
 * DeviceAdmin, DeviceBootReceiver and HomeScreenTouch read and write these same values, some
 * through these constants and some by spelling the strings out, so the spelled-out strings must
 * match the values here.
 */
package comm.exadoubletap.exascreenonoff;

public class Constant {
    public static final String ADMIN_PERMISSION = "ADMIN_PERMISSION";
    public static final String KEY_DO_NOT_SHOW_AGAIN = "DO_NOT_SHOW_AGAIN";
    public static final String KEY_FIRST_LAUNCH_DATE_TIME = "first_launch_date_time";
    public static final String KEY_LAUNCH_DATE_TIME = "launch_date_time";
    public static final String KEY_NEVER_COUNT = "never_count";
    public static final String KEY_ONLY_FIRST_TIME_CALL = "ONLY_FIRST_TIME_CALL";
    /**
     * Holds a tap option index, not a tap count. HomeScreenTouch turns 0 into 2 taps, 1 into 3, 2
     * into 4, and any other value into 5.
     */
    public static final String KEY_ON_SELECTED_TAP_NUMBER = "ON_SELECTED_TAP_NUMBER";
    public static final String KEY_RATE_COUNT = "rate_count";
    public static final String KEY_SCREEN_LOCK_METHOD = "SCREEN_LOCK_METHOD";
    public static final String KEY_SWITCH_DOUBLE_TAP_SCREEN_OFF = "SWITCH_DOUBLE_TAP_SCREEN_OFF";
    public static final String KEY_SWITCH_DOUBLE_TAP_SCREEN_ON = "SWITCH_DOUBLE_TAP_SCREEN_ON";
    public static final String KEY_SWITCH_FIX_HOME_SCREEN = "SWITCH_FIX_HOME_SCREEN";
    public static final String KEY_SWITCH_HIDE_NOTIFICATION = "SWITCH_HIDE_NOTIFICATION";
    public static final String KEY_SWITCH_PLAY_SOUND = "SWITCH_PLAY_SOUND";
    public static final String KEY_SWITCH_START_ON_BOOT = "SWITCH_START_ON_BOOT";
    public static final String KEY_SWITCH_VIBRATE = "SWITCH_VIBRATE";
    public static final String KEY_TOTAL_LAUNCH_COUNT = "total_launch_count";
    /**
     * Name of the private preferences file that every class in this document opens.
     */
    public static final String SHARE_PREFERENCE_NAME = "DoubleTapScreenOnOffSharePreference";
}
