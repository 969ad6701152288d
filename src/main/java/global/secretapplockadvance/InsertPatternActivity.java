/*
 * Collects a new pattern in two strokes. LockPatternView reports each finished stroke to
 * onPatternDetected, which hashes it with LockPatternUtils and keeps the first hash in
 * firstPattern. A second matching stroke saves the hash and closes the screen. A stroke that is
 * too short, or one that does not match, sends the user back to the first stroke.
 */
package global.secretapplockadvance;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;

import java.util.List;

/**
 * Sets the pattern lock: a pattern of at least four cells, drawn twice, is saved with the pattern
 * theme picked in MainActivity.
 */
public class InsertPatternActivity extends Activity implements LockPatternView.OnPatternListener {
    private LockPatternView lockPatternView;
    private TextView error;
    /**
     * Hash of the first accepted drawing. Null means the next stroke is a first attempt, so every
     * failure sets it back to null and the user starts again.
     */
    private String firstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen);
        lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern_view);
        lockPatternView.setOnPatternListener(this);
        error = (TextView) findViewById(R.id.error);
        error.setText("Draw a pattern");
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        // A short stroke also drops any stored first attempt, so the next stroke counts as a new
        // first drawing rather than as a confirmation.
        if (pattern.size() < 4) {
            firstPattern = null;
            error.setText("Connect at least 4 dots, then draw a pattern");
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            return;
        }
        String sha1 = LockPatternUtils.patternToSha1(pattern);
        if (firstPattern == null) {
            firstPattern = sha1;
            // Clearing resets the view's cells and sets its display mode back to Correct, so the
            // second drawing starts on an empty grid.
            lockPatternView.clearPattern();
            error.setText("Draw the pattern again");
        } else if (firstPattern.equals(sha1)) {
            // commit() writes synchronously, so the hash is stored before finish(). Only the SHA-1
            // hex of the cells is saved, together with the theme index that the pattern grid left
            // in Glob.pat_position.
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                    .putString("pass", sha1).putInt("pat", Glob.pat_position).putInt("bg", 2).commit();
            finish();
        } else {
            firstPattern = null;
            error.setText("Patterns do not match, draw a pattern");
            lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        }
    }

    @Override
    public void onPatternStart() {
    }

    @Override
    public void onPatternCleared() {
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern, MotionEvent event) {
    }
}
