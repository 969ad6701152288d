/*
 * Shared helpers for the Robolectric tests: a context, looper-clock control, keypad input, a
 * stored passcode, offline networking, fake installed apps and a blocking app-list load. The
 * keypad helpers and savePasscode follow the activity's layout and its "passcode" preference keys,
 * and enter's 2000 ms idle is the delay the tests allow for messages to reset.
 */
package global.secretapplockadvance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;

import global.secretapplockadvance.util.LoadAppsTask;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/** Helpers for the Robolectric tests. */
class TestSupport {

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper's tasks for the given time on its clock. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper while waiting, in real time, for work done on other threads. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 250 rounds of a 20 ms sleep plus 100 ms of looper time, so about 5 s of real
        // time. It returns quietly on timeout, and the caller's next assertion reports the
        // failure.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            idle(100);
        }
    }

    /** Taps the keypad's digits. */
    static void press(Activity activity, String code) {
        // The index into this array is the digit, so digit - '0' picks its key; a character that
        // is not a digit throws ArrayIndexOutOfBoundsException.
        int[] keys = {R.id.no_0_image, R.id.no_1_image, R.id.no_2_image, R.id.no_3_image, R.id.no_4_image,
                R.id.no_5_image, R.id.no_6_image, R.id.no_7_image, R.id.no_8_image, R.id.no_9_image};
        for (char digit : code.toCharArray()) {
            activity.findViewById(keys[digit - '0']).performClick();
        }
    }

    /** Taps the keypad's digits, then lets the message animation end. */
    static void enter(Activity activity, String code) {
        press(activity, code);
        idle(2000);
    }

    static void savePasscode(String code) {
        android.content.SharedPreferences.Editor editor =
                context().getSharedPreferences("passcode", Context.MODE_PRIVATE).edit();
        for (int i = 0; i < 4; i++) {
            // Only the first four characters are read; a shorter string throws
            // StringIndexOutOfBoundsException.
            editor.putInt("code" + i, code.charAt(i) - '0');
        }
        editor.putBoolean("isPasscodeSet", true).commit();
    }

    static void goOffline() {
        // With no active network info, the connectivity manager reports that no network is active.
        shadowOf(context().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /** Installs an app with a launcher activity. */
    static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context().getPackageManager()).installPackage(info);
        // The MAIN/LAUNCHER filter on packageName + ".Main" makes launcher-activity queries list
        // the app.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(context().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    /** Loads the app list as PasscodeActivity does, and waits for it. */
    static void loadApps() throws Exception {
        new LoadAppsTask(context()).execute(false);
        // Completion is read from the static flag LoadAppsTask.isTaskFinished.
        waitFor(() -> LoadAppsTask.isTaskFinished);
    }
}
