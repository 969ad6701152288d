/*
 * Robolectric tests for the pattern lock: InsertPatternActivity records a pattern drawn twice, and
 * PasscodeActivity then checks drawn patterns against what was saved. The draw helper sends
 * LockPatternView synthetic touches at cell centres, so it needs a view that setupActivity has
 * already laid out. The first test reads the values the insert screen saves in the default
 * preferences and then unlocks with the same cells. A separate check shows that the stored hash
 * depends on cell order.
 */
package global.secretapplockadvance;

import static global.secretapplockadvance.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PatternTest {

    /** Draws through the cells (index = row * 3 + column) with one touch, as a finger does. */
    private static void draw(Activity activity, int... cells) {
        LockPatternView view = activity.findViewById(R.id.lock_pattern_view);
        // The sizes come from layout; on a view that has not been measured, every touch would land
        // at 0,0.
        float cellWidth = view.getWidth() / 3f, cellHeight = view.getHeight() / 3f;
        long time = SystemClock.uptimeMillis();
        // The loop runs cells.length + 1 times, 50 ms apart: for 0,3,6,7 it sends DOWN at 0, MOVE
        // at 3, 6 and 7, then UP again at 7.
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The centre is (column + 0.5) * width, (row + 0.5) * height, so cell 7 (row 2, column
            // 1) is touched at 1.5 widths and 2.5 heights.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 50, action,
                    (cell % 3 + 0.5f) * cellWidth, (cell / 3 + 0.5f) * cellHeight, 0));
        }
    }

    private static String error(Activity activity) {
        return ((TextView) activity.findViewById(R.id.error)).getText().toString();
    }

    @Test
    public void aPatternDrawnTwiceLocksTheApp() throws Exception {
        // Glob.pat_position is static and is set before the activity starts; the saved "pat" value
        // below is expected to match it.
        Glob.pat_position = 3;
        InsertPatternActivity insert = Robolectric.setupActivity(InsertPatternActivity.class);
        draw(insert, 0, 3, 6, 7);
        draw(insert, 0, 3, 6, 7);
        assertTrue(insert.isFinishing());
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context());
        // The pattern is kept as a 40-character hex digest, compared here with a fixed expected
        // value.
        assertEquals("06cf96f30a7283ff7258fcef5cf587ed51156c37", pref.getString("pass", null));
        assertEquals(3, pref.getInt("pat", -1));
        assertEquals(2, pref.getInt("bg", -1));

        PasscodeActivity lock = Robolectric.setupActivity(PasscodeActivity.class);
        assertEquals(Color.parseColor("#241A56"),
                ((ColorDrawable) lock.findViewById(R.id.linearLayout).getBackground()).getColor());
        draw(lock, 0, 1, 2, 5);
        assertEquals("Wrong Pattern", error(lock));
        // waitFor polls in real time while idling the looper, for up to about 5 seconds, until the
        // error text clears.
        waitFor(() -> error(lock).isEmpty());
        assertEquals("", error(lock));
        assertNull(shadowOf(lock).getNextStartedActivity());

        draw(lock, 0, 3, 6, 7);
        assertEquals(MainActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());

        // A three-cell pattern puts the view in Wrong display mode.
        draw(lock, 0, 1, 2);
        LockPatternView view = lock.findViewById(R.id.lock_pattern_view);
        assertEquals(LockPatternView.DisplayMode.Wrong, view.displayMode);
    }

    @Test
    public void aMismatchOrAShortPatternStartsOver() {
        InsertPatternActivity insert = Robolectric.setupActivity(InsertPatternActivity.class);
        draw(insert, 0, 1, 2, 5);
        draw(insert, 2, 1, 0, 5);
        draw(insert, 2, 1, 0, 5);
        assertFalse(insert.isFinishing());
        // A too-short pattern also drops the pending first draw, so the next 2 1 0 5 counts as a
        // new first draw and only the one after it confirms.
        draw(insert, 4, 5, 8);
        draw(insert, 2, 1, 0, 5);
        assertFalse(insert.isFinishing());
        draw(insert, 2, 1, 0, 5);
        assertTrue(insert.isFinishing());
    }

    @Test
    public void theHashFollowsTheOrderOfTheCells() {
        // The same two cells in both orders give different hashes.
        LockPatternView.Cell a = new LockPatternView.Cell(0, 0), b = new LockPatternView.Cell(1, 2);
        assertNotEquals(LockPatternUtils.patternToSha1(Arrays.asList(a, b)),
                LockPatternUtils.patternToSha1(Arrays.asList(b, a)));
    }
}
