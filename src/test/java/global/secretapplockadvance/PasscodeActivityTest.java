/*
 * Robolectric tests drive PasscodeActivity through its keypad: choosing and confirming a
 * four-digit passcode, unlocking with a stored one, and sounding the alarm after repeated wrong
 * entries. Each test runs the real activity and moves the main looper's clock with
 * TestSupport.idle, so a message that resets after a delay can be checked both before and after
 * the reset. Alarm state lives in static Constants fields, and ShadowMediaPlayer keeps static
 * media info, so setUp and tearDown clear both around every test.
 */
package global.secretapplockadvance;

import static global.secretapplockadvance.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.TextView;

import global.secretapplockadvance.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PasscodeActivityTest {

    @Before
    public void setUp() {
        // Constants.isAlarmOn is static, so an alarm left on by one test would otherwise carry
        // into the next.
        Constants.isAlarmOn = false;
        // Robolectric's MediaPlayer needs media info for a data source before it can prepare;
        // every source here gets a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void tearDown() {
        // Also drops the null provider that the alarm test installs, so it cannot reach later
        // tests.
        ShadowMediaPlayer.resetStaticState();
    }

    /**
     * Returns the message view's text as a plain String, so it can be compared with getString
     * results.
     */
    private static String message(PasscodeActivity activity) {
        return ((TextView) activity.findViewById(R.id.passcode_message_textview)).getText().toString();
    }

    @Test
    public void choosesAndConfirmsAPasscode() {
        PasscodeActivity activity = Robolectric.setupActivity(PasscodeActivity.class);
        assertEquals(activity.getString(R.string.choose_passcode_string), message(activity));

        // The back key removes the 2: the passcode chosen is 1 5 6 7.
        press(activity, "12");
        activity.findViewById(R.id.back_image).performClick();
        enter(activity, "567");
        // The fourth digit is 7, and the 2000 ms idle in enter lets the screen move on to the
        // confirm prompt.
        assertEquals(activity.getString(R.string.confirm_passcode_string), message(activity));

        // press, not enter, so the mismatch message is read before the looper runs; after the idle
        // the activity is back at the choose step, with the first choice dropped.
        press(activity, "9999");
        assertEquals(activity.getString(R.string.no_match_passcode_string), message(activity));
        idle(2000);
        assertEquals(activity.getString(R.string.choose_passcode_string), message(activity));

        // The first call chooses 1567 again and the second confirms it.
        enter(activity, "1567");
        enter(activity, "1567");
        // Each digit is stored under its own key, code0 to code3, in the "passcode" file, the same
        // layout that savePasscode writes.
        SharedPreferences saved = activity.getSharedPreferences("passcode", Context.MODE_PRIVATE);
        assertTrue(saved.getBoolean("isPasscodeSet", false));
        assertEquals(1, saved.getInt("code0", -1));
        assertEquals(5, saved.getInt("code1", -1));
        assertEquals(6, saved.getInt("code2", -1));
        assertEquals(7, saved.getInt("code3", -1));
        assertEquals(activity.getString(R.string.locked_string), message(activity));
    }

    @Test
    public void unlocksOnlyWithTheRightCode() {
        // The passcode is saved before the activity is created, so it opens in the locked state.
        savePasscode("2468");
        PasscodeActivity activity = Robolectric.setupActivity(PasscodeActivity.class);
        assertEquals(activity.getString(R.string.locked_string), message(activity));

        press(activity, "1111");
        assertEquals(activity.getString(R.string.denied_string), message(activity));
        idle(2000);
        assertEquals(activity.getString(R.string.locked_string), message(activity));
        // Once the denial message resets, the keypad takes input again and no activity has been
        // started.
        assertTrue(activity.findViewById(R.id.no_2_image).isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Digits typed on a lock screen that was left don't carry over to a new one.
        press(activity, "24");
        activity = Robolectric.setupActivity(PasscodeActivity.class);
        // If the 2 and 4 from the first screen counted, the second digit typed here would complete
        // 2 4 2 4 and be denied.
        enter(activity, "2468");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void soundsTheAlarmAfterTheSetCountOfWrongCodes() {
        savePasscode("2468");
        // The count is saved as the string "3", so the alarm is expected on the third wrong code.
        PreferenceManager.getDefaultSharedPreferences(context()).edit()
                .putBoolean("alarm_checkbox_keypad", true).putString("alarm_count_list", "3").commit();
        // The controller is kept so that the same instance can later be paused and resumed.
        ActivityController<PasscodeActivity> controller = Robolectric.buildActivity(PasscodeActivity.class).setup();
        PasscodeActivity activity = controller.get();
        Vibrator vibrator = activity.getSystemService(Vibrator.class);

        enter(activity, "1111");
        enter(activity, "1111");
        // Two wrong codes stay below the count of 3.
        assertFalse(Constants.isAlarmOn);
        enter(activity, "1111");
        assertTrue(Constants.isAlarmOn);
        assertEquals(activity.getString(R.string.alarm_string), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(vibrator).isVibrating());
        // Reads the private field mp of Constants.soundAlarm by reflection to check that its
        // player is looping.
        MediaPlayer alarm = ReflectionHelpers.getField(Constants.soundAlarm, "mp");
        assertTrue(alarm.isPlaying() && alarm.isLooping());
        // While the alarm sounds, the keypad is disabled.
        assertFalse(activity.findViewById(R.id.no_2_image).isEnabled());

        // Pausing stops the alarm: the flag is cleared, vibration stops and the keypad is enabled
        // again.
        controller.pause();
        assertFalse(Constants.isAlarmOn);
        assertFalse(shadowOf(vibrator).isVibrating());
        assertTrue(activity.findViewById(R.id.no_2_image).isEnabled());

        // An alarm sound that cannot be prepared leaves the alarm vibrating.
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        controller.resume();
        enter(activity, "1111");
        enter(activity, "1111");
        enter(activity, "1111");
        assertTrue(Constants.isAlarmOn);
        assertTrue(shadowOf(vibrator).isVibrating());
    }
}
