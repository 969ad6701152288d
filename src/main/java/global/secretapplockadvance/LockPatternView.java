/*
 * Tracks one touch stroke over a 3x3 grid. onTouchEvent feeds every touch point, the batched
 * historical ones included, into addCellAt, which maps the point to a cell and appends that cell
 * when the point is close enough to its centre. The listener hears of each added cell and, when
 * the finger lifts, of the whole pattern. onDraw paints the path and the dots from the same
 * pattern list and selected grid, in the colour of the current display mode. reset() and addCellAt
 * always change pattern and selected together.
 */
package global.secretapplockadvance;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A 3x3 grid of dots that the user draws a pattern on by touch. A dot that the finger reaches is
 * added once, in order; the pattern is handed on when the finger lifts.
 */
public class LockPatternView extends View {

    public static class Cell {
        public final int row, column;

        public Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternCellAdded(List<Cell> pattern, MotionEvent event);

        void onPatternDetected(List<Cell> pattern);
    }

    /**
     * Cells in the order they were reached. The listener receives this same list object, so a
     * listener that keeps it will see it cleared on the next touch-down.
     */
    private final List<Cell> pattern = new ArrayList<Cell>();
    /**
     * Mirrors pattern by [row][column], so checking that a cell is already taken costs one lookup.
     */
    private final boolean[][] selected = new boolean[3][3];
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternListener listener;
    /**
     * Stealth mode still records cells, but it draws neither the path nor the highlighted dots.
     */
    private boolean inStealthMode, tactileFeedbackEnabled = true;
    /**
     * After setDisplayMode(Wrong) the mode stays Wrong until the next touch-down or clearPattern()
     * resets it to Correct.
     */
    DisplayMode displayMode = DisplayMode.Correct;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(12);
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedbackEnabled = enabled;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        invalidate();
    }

    public void clearPattern() {
        reset();
        if (listener != null) {
            listener.onPatternCleared();
        }
    }

    private void reset() {
        pattern.clear();
        for (boolean[] row : selected) {
            Arrays.fill(row, false);
        }
        displayMode = DisplayMode.Correct;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch-down always starts a fresh pattern, even when the last one is still
                // shown in Wrong mode. Here the listener is not sent onPatternCleared; only
                // clearPattern() sends it.
                reset();
                // and on, to take the cell under the finger
            case MotionEvent.ACTION_MOVE:
                // One MOVE event can carry several points. Visiting the historical points first
                // keeps cells in the order the finger crossed them, and it keeps a dot passed
                // between two events from being missed.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i), event);
                }
                addCellAt(event.getX(), event.getY(), event);
                return true;
            case MotionEvent.ACTION_UP:
                // A lift with no cell reached, such as a tap between dots, reports nothing.
                // Actions other than DOWN, MOVE and UP go to the superclass.
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternDetected(pattern);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void addCellAt(float x, float y, MotionEvent event) {
        float cellWidth = getWidth() / 3f, cellHeight = getHeight() / 3f;
        // On a 300x300 view each cell is 100 wide, so a touch at (250, 40) gives column 2, row 0.
        // Math.floor turns a point just left of or above the view into -1 rather than 0, so the
        // bounds check below rejects it.
        int row = (int) Math.floor(y / cellHeight), column = (int) Math.floor(x / cellWidth);
        // A dot is reached within a third of a cell from its centre, so that a finger passing
        // diagonally between two dots adds neither of their neighbours.
        float dx = x - center(column, cellWidth), dy = y - center(row, cellHeight);
        // With 100-pixel cells the reach is about 33.3. The touch at (250, 40) lies 10 from the
        // centre (250, 50) and is taken, while (290, 90) lies about 56.6 away and is ignored.
        float reach = Math.min(cellWidth, cellHeight) / 3;
        // The bounds are tested before selected is indexed, because a finger can move outside the
        // view.
        if (row < 0 || row > 2 || column < 0 || column > 2 || selected[row][column]
                || dx * dx + dy * dy > reach * reach) {
            return;
        }
        selected[row][column] = true;
        pattern.add(new Cell(row, column));
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        if (listener != null) {
            // onPatternStart fires on the first reached cell, not on touch-down, so a stroke that
            // reaches no dot never starts.
            if (pattern.size() == 1) {
                listener.onPatternStart();
            }
            // Both overloads are always called, one after the other, with the same list.
            listener.onPatternCellAdded(pattern);
            listener.onPatternCellAdded(pattern, event);
        }
        invalidate();
    }

    private static float center(int index, float cellSize) {
        return (index + 0.5f) * cellSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 3f, cellHeight = getHeight() / 3f;
        int pathColor = displayMode == DisplayMode.Wrong ? Color.parseColor("#F44336")
                : Color.parseColor("#2196F3");
        paint.setColor(pathColor);
        // Lines join the centres of consecutive cells, so n cells draw n - 1 lines, and a single
        // cell draws none.
        for (int i = 1; i < pattern.size() && !inStealthMode; i++) {
            Cell from = pattern.get(i - 1), to = pattern.get(i);
            canvas.drawLine(center(from.column, cellWidth), center(from.row, cellHeight),
                    center(to.column, cellWidth), center(to.row, cellHeight), paint);
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // One Paint is recoloured for each dot. The radius is an eighth of the smaller
                // cell side, which is 12.5 pixels on 100-pixel cells.
                paint.setColor(selected[row][column] && !inStealthMode ? pathColor : Color.GRAY);
                canvas.drawCircle(center(column, cellWidth), center(row, cellHeight),
                        Math.min(cellWidth, cellHeight) / 8, paint);
            }
        }
    }
}
