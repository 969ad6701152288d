/*
 * Static fields hold the keypad settings in memory, so code can read them without a
 * SharedPreferences lookup. initialize() refreshes them from the default preferences, and it must
 * run again before later changes show.
 */
package global.secretapplockadvance.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import global.secretapplockadvance.SoundAlarm;

/**
 * The settings that SettingsActivity's preference files write, read by initialize(), and the alarm's
 * run-time state. The defaults are those of the preference files.
 */
public class Constants {
    public static boolean isSound = true;
    public static boolean isVibrate = true;
    public static boolean isAlarm = false;
    /**
     * Kept as a string because a list preference stores its value as a string.
     */
    public static String alarmCount = "3";
    public static boolean isPreventUninstall = false;

    /**
     * initialize() never touches these two, so they keep their run-time values when the settings
     * are reloaded.
     */
    public static boolean isAlarmOn;
    public static SoundAlarm soundAlarm;

    public static void initialize(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        isSound = pref.getBoolean("sound_checkbox_keypad", true);
        isVibrate = pref.getBoolean("vibrate_checkbox_keypad", true);
        isAlarm = pref.getBoolean("alarm_checkbox_keypad", false);
        alarmCount = pref.getString("alarm_count_list", "3");
        isPreventUninstall = pref.getBoolean("prevent_uninstall_checkbox_keypad", false);
    }
}
