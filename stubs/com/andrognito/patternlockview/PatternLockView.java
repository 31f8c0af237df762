// Stand-in for the pattern-lock view library, which no registry here serves: only what
// PatternLockSet and PatternLockUse call, written from those callers.
package com.andrognito.patternlockview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.andrognito.patternlockview.listener.PatternLockViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A dotCount × dotCount grid of dots; a touch drag draws the ordered list of the dots it passes
 * over, each dot once.
 */
public class PatternLockView extends View {

    public static class Dot {
        public final int row;
        public final int column;

        Dot(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    public enum PatternViewMode { CORRECT, WRONG }

    public static class AspectRatio {
        public static final int ASPECT_RATIO_HEIGHT_BIAS = 2;
    }

    private final List<PatternLockViewListener> listeners = new ArrayList<>();
    private final List<Dot> pattern = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int dotCount = 3;
    private int dotNormalSize = 20;
    private int dotSelectedSize = 28;
    private int pathWidth = 6;
    private boolean aspectRatioEnabled;
    private int aspectRatio;
    private int dotAnimationDuration;
    private int pathEndAnimationDuration;
    private int normalStateColor = Color.WHITE;
    private int correctStateColor = Color.GREEN;
    private int wrongStateColor = Color.RED;
    private PatternViewMode viewMode = PatternViewMode.CORRECT;
    private boolean inStealthMode;
    private boolean tactileFeedbackEnabled;
    private boolean inputEnabled = true;

    public PatternLockView(Context context) {
        super(context);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds a listener of the drawing. */
    public void a(PatternLockViewListener listener) {
        listeners.add(listener);
    }

    /** Clears the pattern. */
    public void a() {
        pattern.clear();
        viewMode = PatternViewMode.CORRECT;
        invalidate();
        for (PatternLockViewListener listener : listeners) listener.b();
    }

    public int getDotCount() {
        return dotCount;
    }

    public void setDotCount(int dotCount) {
        this.dotCount = dotCount;
        pattern.clear();
        invalidate();
    }

    public void setDotNormalSize(int size) {
        dotNormalSize = size;
        invalidate();
    }

    public void setDotSelectedSize(int size) {
        dotSelectedSize = size;
        invalidate();
    }

    public void setPathWidth(int width) {
        pathWidth = width;
        invalidate();
    }

    /**
     * Stored but never read in this stub, so the measured size ignores it, whereas the library
     * uses the aspect-ratio settings when measuring the view.
     */
    public void setAspectRatioEnabled(boolean enabled) {
        aspectRatioEnabled = enabled;
    }

    public void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void setViewMode(PatternViewMode mode) {
        viewMode = mode;
        invalidate();
    }

    /**
     * Stored only: this stub draws each dot and the path at once, with none of the library's dot
     * and path-end animations.
     */
    public void setDotAnimationDuration(int duration) {
        dotAnimationDuration = duration;
    }

    public void setPathEndAnimationDuration(int duration) {
        pathEndAnimationDuration = duration;
    }

    public void setNormalStateColor(int color) {
        normalStateColor = color;
        invalidate();
    }

    public void setCorrectStateColor(int color) {
        correctStateColor = color;
        invalidate();
    }

    public void setWrongStateColor(int color) {
        wrongStateColor = color;
        invalidate();
    }

    public void setInStealthMode(boolean inStealthMode) {
        this.inStealthMode = inStealthMode;
        invalidate();
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedbackEnabled = enabled;
    }

    public void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
    }

    private float centerX(int column) {
        return getWidth() * (column + 0.5f) / dotCount;
    }

    private float centerY(int row) {
        return getHeight() * (row + 0.5f) / dotCount;
    }

    /** The undrawn dot whose cell holds the point, if the point is within a third of a cell of its centre. */
    private Dot dotAt(float x, float y) {
        int column = (int) (x * dotCount / getWidth());
        int row = (int) (y * dotCount / getHeight());
        if (row < 0 || column < 0 || row >= dotCount || column >= dotCount) return null;
        float reach = Math.min(getWidth(), getHeight()) / (3f * dotCount);
        if (Math.hypot(x - centerX(column), y - centerY(row)) > reach || isDrawn(row, column)) return null;
        return new Dot(row, column);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !inputEnabled) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pattern.clear();
                viewMode = PatternViewMode.CORRECT;
                for (PatternLockViewListener listener : listeners) listener.a();
                addDotAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addDotAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addDotAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                addDotAt(event.getX(), event.getY());
                if (!pattern.isEmpty()) {
                    for (PatternLockViewListener listener : listeners) listener.b(new ArrayList<>(pattern));
                }
                return true;
            default:
                return true;
        }
    }

    private void addDotAt(float x, float y) {
        Dot dot = dotAt(x, y);
        if (dot == null) return;
        pattern.add(dot);
        if (tactileFeedbackEnabled) performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        invalidate();
        for (PatternLockViewListener listener : listeners) listener.a(new ArrayList<>(pattern));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int drawnColor = viewMode == PatternViewMode.WRONG ? wrongStateColor : correctStateColor;
        if (!inStealthMode && pattern.size() > 1) {
            paint.setColor(drawnColor);
            paint.setStrokeWidth(pathWidth);
            for (int i = 1; i < pattern.size(); i++) {
                Dot from = pattern.get(i - 1), to = pattern.get(i);
                canvas.drawLine(centerX(from.column), centerY(from.row), centerX(to.column), centerY(to.row), paint);
            }
        }
        for (int row = 0; row < dotCount; row++) {
            for (int column = 0; column < dotCount; column++) {
                boolean drawn = !inStealthMode && isDrawn(row, column);
                paint.setColor(drawn ? drawnColor : normalStateColor);
                canvas.drawCircle(centerX(column), centerY(row), (drawn ? dotSelectedSize : dotNormalSize) / 2f, paint);
            }
        }
    }

    private boolean isDrawn(int row, int column) {
        for (Dot dot : pattern) {
            if (dot.row == row && dot.column == column) return true;
        }
        return false;
    }
}
