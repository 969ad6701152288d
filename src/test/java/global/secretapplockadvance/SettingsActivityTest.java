/*
 * Robolectric tests for SettingsActivity's preference list: the change-passcode entry opens the
 * editor for the lock kind stored under "bg", and the four switches are copied into static
 * Constants fields when the activity pauses. Clicks go through the list view by position, so the
 * tests depend on the order of the preferences.
 */
package global.secretapplockadvance;

import static global.secretapplockadvance.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import global.secretapplockadvance.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** Clicks the preference at the position in the list (change passcode, prevent uninstall, vibrate, sound, alarm, count). */
    private static void click(SettingsActivity settings, int position) {
        // The item is clicked with a null view, and its position is also passed as its id.
        settings.getListView().performItemClick(null, position, position);
    }

    @Test
    public void changePasscodeOpensTheLockOfTheKindInUse() {
        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        click(settings, 0);
        Intent keypad = shadowOf(settings).getNextStartedActivity();
        assertEquals(PasscodeActivity.class.getName(), keypad.getComponent().getClassName());
        // The keypad is opened in change mode through this extra.
        assertTrue(keypad.getBooleanExtra("change_passcode", false));

        // With "bg" set to 2, the pattern editor opens instead of the keypad.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putInt("bg", 2).commit();
        click(settings, 0);
        Intent pattern = shadowOf(settings).getNextStartedActivity();
        assertEquals(InsertPatternActivity.class.getName(), pattern.getComponent().getClassName());
    }

    @Test
    public void theSwitchesReachConstantsWhenTheSettingsPause() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        // initialize loads the defaults: prevent-uninstall and alarm off, vibrate and sound on.
        Constants.initialize(context());
        assertFalse(Constants.isPreventUninstall || Constants.isAlarm);
        assertTrue(Constants.isVibrate && Constants.isSound);
        assertEquals(6, controller.get().getListView().getCount());
        // Positions 1 to 4 are the four switches, so each flips once.
        for (int position = 1; position <= 4; position++) {
            click(controller.get(), position);
        }
        // The switches reach Constants only on pause, not on each click.
        controller.pause();
        assertTrue(Constants.isPreventUninstall && Constants.isAlarm);
        assertFalse(Constants.isVibrate || Constants.isSound);

        controller.get().findViewById(R.id.imgBack1).performClick();
        assertTrue(controller.get().isFinishing());
    }
}
