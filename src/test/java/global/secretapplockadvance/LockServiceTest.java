/*
 * Drives LockService with fake usage events. Each toFront adds a MOVE_TO_FOREGROUND event 100 ms
 * after the previous one, lets the service poll, and reads the next activity the application
 * started. The other tests send package broadcasts after PasscodeActivity has been set up. They
 * check that an added package reloads the app list, and that deleting this app opens the lock
 * screen only with the preference on.
 */
package global.secretapplockadvance;

import static global.secretapplockadvance.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;

import global.secretapplockadvance.util.LoadAppsTask;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockServiceTest {
    private static final String LOCKED = "com.example.bank", OTHER = "com.example.notes";
    /**
     * Events start 30 seconds in the past. At 100 ms per step they stay inside the 60-second
     * window that foregroundPackage queries.
     */
    private long time = System.currentTimeMillis() - 30000;

    @Before
    public void setUp() {
        goOffline();
    }

    /** Brings the package to the front and lets the service take its next look. */
    private Intent toFront(String packageName) {
        shadowOf(context().getSystemService(UsageStatsManager.class))
                .addEvent(packageName, time += 100, UsageEvents.Event.MOVE_TO_FOREGROUND);
        // One second matches CHECK_DELAY, so the service polls once in each call.
        idle(1000);
        // Null means that poll started no activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aLockedAppInFrontBringsUpTheLockScreen() {
        savePasscode("2468");
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putStringSet(MainActivity.LOCKED_APPS, Collections.singleton(LOCKED)).commit();
        // Setting up PasscodeActivity is what asks for LockService. The service is then built by
        // hand from that intent and given one start command.
        Robolectric.setupActivity(PasscodeActivity.class);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(LockService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(LockService.class, start).create().startCommand(0, 1);

        // An app that is not locked starts nothing when it comes to the front.
        assertNull(toFront(OTHER));
        Intent lock = toFront(LOCKED);
        assertEquals(PasscodeActivity.class.getName(), lock.getComponent().getClassName());
        assertTrue(lock.getBooleanExtra("com.example.lockapp.isservice", false));

        PasscodeActivity activity = Robolectric.buildActivity(PasscodeActivity.class, lock).setup().get();
        // The lock screen's own package coming to the front locks nothing.
        assertNull(toFront(context().getPackageName()));
        enter(activity, "2468");
        // A lock screen started by the service finishes on the right passcode and opens nothing
        // else, so the locked app is back in front.
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The return to the locked app right after the unlock does not lock it again, because
        // shown still names it.
        assertNull(toFront(LOCKED));

        // Only after another app has been in front is the locked app locked again.
        assertNull(toFront(OTHER));
        assertNotNull(toFront(LOCKED));
    }

    @Test
    public void anAddedPackageReloadsTheAppList() throws Exception {
        Robolectric.setupActivity(PasscodeActivity.class);
        // Waiting for the first load to end keeps its finish from being taken for the reload's
        // finish below.
        waitFor(() -> LoadAppsTask.isTaskFinished);
        install("com.example.new", "New");
        context().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.new")));
        // This delivers the broadcast, so the new task has set isTaskFinished back to false before
        // the wait.
        idle(100);
        waitFor(() -> LoadAppsTask.isTaskFinished);
        boolean listed = false;
        for (ResolveInfo app : LoadAppsTask.getApplicationsList()) {
            listed |= app.activityInfo.packageName.equals("com.example.new");
        }
        assertTrue(listed);
    }

    @Test
    public void deletingThisAppOpensTheLockScreenOnlyWithPreventUninstallOn() {
        Intent delete = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + context().getPackageName()));
        Robolectric.setupActivity(PasscodeActivity.class);
        context().sendBroadcast(delete);
        idle(100);
        // With the setting at its default, off, the delete broadcast starts nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putBoolean("prevent_uninstall_checkbox_keypad", true).commit();
        // PasscodeActivity is set up again after the preference change, and only then does the
        // delete broadcast open the lock screen.
        Robolectric.setupActivity(PasscodeActivity.class);
        context().sendBroadcast(delete);
        idle(100);
        Intent lock = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PasscodeActivity.class.getName(), lock.getComponent().getClassName());
        assertTrue(lock.getBooleanExtra("com.example.lockapp.isservice", false));
    }
}
