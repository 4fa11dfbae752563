/*
 * Records a path over a 3x3 dot grid from touch events and reports it through OnPatternListener.
 * pattern holds the chosen cells in order, and chosen mirrors it as a grid so a dot cannot be hit
 * twice. touch() adds the dots that are hit, filling in a skipped middle dot, and onDraw renders
 * both plus a line to the finger. A down event always starts from a cleared pattern, and the
 * pattern stays on screen after lifting until clearPattern or the next touch.
 */
package com.wellarix.smartpregnancy.widget.gesturelock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 gesture lock: drag a finger over the dots to connect them. Each dot can be used once;
 * passing over a dot between two chosen ones (e.g. the middle of a row) picks it too. Lifting
 * the finger reports the finished pattern. In Wrong mode the pattern is shown in red until it is
 * cleared.
 */
public class LockPatternView extends View {

    /**
     * Each callback that carries a pattern receives a fresh copy, so a listener may keep it while
     * the view goes on changing its own list.
     */
    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<LockPatternCell> pattern);

        /**
         * Called on lift only when at least one dot was chosen.
         */
        void onPatternDetected(List<LockPatternCell> pattern);
    }

    public enum DisplayMode {
        /** The pattern drawn is shown as it is. */
        Correct,
        /** Unused here: kept for the usual set of modes. */
        Animate,
        /** The pattern is shown in the error colour. */
        Wrong
    }

    private static final int SIZE = 3;
    private static final int NORMAL_COLOR = Color.parseColor("#dddddd");
    private static final int PATH_COLOR = Color.parseColor("#ff94a3");
    private static final int WRONG_COLOR = Color.parseColor("#f25a5a");

    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final List<LockPatternCell> pattern = new ArrayList<>();
    /**
     * Indexed [row][column]; kept in step with pattern by addCell and clearPattern.
     */
    private final boolean[][] chosen = new boolean[SIZE][SIZE];
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private boolean inputEnabled = true;
    private boolean inProgress = false;
    /**
     * Last finger position, or -1 when no drag is under way; onDraw checks it to decide whether to
     * draw the trailing line.
     */
    private float touchX = -1;
    private float touchY = -1;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics()));
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    /**
     * Also resets the mode to Correct and calls onPatternCleared, including when run from
     * ACTION_DOWN.
     */
    public void clearPattern() {
        pattern.clear();
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                chosen[r][c] = false;
            }
        }
        displayMode = DisplayMode.Correct;
        inProgress = false;
        invalidate();
        if (listener != null) {
            listener.onPatternCleared();
        }
    }

    public void disableInput() {
        inputEnabled = false;
    }

    private float cellWidth() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) SIZE;
    }

    private float cellHeight() {
        return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SIZE;
    }

    private float centerX(int column) {
        return getPaddingLeft() + cellWidth() * (column + 0.5f);
    }

    private float centerY(int row) {
        return getPaddingTop() + cellHeight() * (row + 0.5f);
    }

    private float hitRadius() {
        // Two neighbouring hit circles together reach 0.7 of a cell, less than the one cell
        // between their centres, so a point hits at most one dot.
        return Math.min(cellWidth(), cellHeight()) * 0.35f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Square: the smaller of the two sides.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        if (size == 0) {
            // When one side measures 0, the other side is used for both rather than collapsing the
            // view.
            size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        }
        setMeasuredDimension(size, size);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When this returns false on ACTION_DOWN, the view gets no more events of that gesture.
        if (!inputEnabled || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clearPattern();
                inProgress = true;
                if (listener != null) {
                    listener.onPatternStart();
                }
                touch(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (inProgress) {
                    touch(event.getX(), event.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (inProgress) {
                    inProgress = false;
                    touchX = -1;
                    touchY = -1;
                    invalidate();
                    // A tap or drag that crossed no dot reports nothing.
                    if (!pattern.isEmpty() && listener != null) {
                        listener.onPatternDetected(new ArrayList<>(pattern));
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (inProgress) {
                    clearPattern();
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Stores the finger position for the trailing line even when no dot is hit, then redraws.
     */
    private void touch(float x, float y) {
        touchX = x;
        touchY = y;
        LockPatternCell hit = hitCell(x, y);
        if (hit != null) {
            // A dot skipped over in a straight line between the last and the new dot is added first.
            if (!pattern.isEmpty()) {
                LockPatternCell last = pattern.get(pattern.size() - 1);
                int dRow = hit.getRow() - last.getRow();
                int dColumn = hit.getColumn() - last.getColumn();
                // Both steps must be 0 or 2 in size; the new dot is unchosen and so differs from
                // the last, so this matches only straight jumps over one dot. Example: (0,0) to
                // (0,2) adds (0,1) first, (0,0) to (2,2) adds (1,1), and (0,0) to (1,2) adds
                // nothing.
                if ((Math.abs(dRow) == 2 || dRow == 0) && (Math.abs(dColumn) == 2 || dColumn == 0)) {
                    int middleRow = last.getRow() + dRow / 2;
                    int middleColumn = last.getColumn() + dColumn / 2;
                    // A middle dot already in the pattern is passed over, not added twice.
                    if (!chosen[middleRow][middleColumn]) {
                        addCell(new LockPatternCell(middleRow, middleColumn));
                    }
                }
            }
            addCell(hit);
        }
        invalidate();
    }

    private void addCell(LockPatternCell cell) {
        chosen[cell.getRow()][cell.getColumn()] = true;
        pattern.add(cell);
        if (listener != null) {
            listener.onPatternCellAdded(new ArrayList<>(pattern));
        }
    }

    private LockPatternCell hitCell(float x, float y) {
        float radius = hitRadius();
        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                // Chosen dots are skipped, so dragging back over one has no effect.
                if (chosen[r][c]) {
                    continue;
                }
                float dx = x - centerX(c);
                float dy = y - centerY(r);
                if (dx * dx + dy * dy <= radius * radius) {
                    return new LockPatternCell(r, c);
                }
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int activeColor = displayMode == DisplayMode.Wrong ? WRONG_COLOR : PATH_COLOR;
        // Dots are 0.3 and rings 0.8 of the hit radius, both drawn on the cell centres.
        float dotRadius = hitRadius() * 0.3f;
        float ringRadius = hitRadius() * 0.8f;

        if (!pattern.isEmpty()) {
            path.reset();
            LockPatternCell first = pattern.get(0);
            path.moveTo(centerX(first.getColumn()), centerY(first.getRow()));
            for (int i = 1; i < pattern.size(); i++) {
                LockPatternCell cell = pattern.get(i);
                path.lineTo(centerX(cell.getColumn()), centerY(cell.getRow()));
            }
            // The trailing segment follows the finger only during a drag; after ACTION_UP touchX
            // is -1, so the path ends on the last dot.
            if (inProgress && touchX >= 0) {
                path.lineTo(touchX, touchY);
            }
            linePaint.setColor(activeColor);
            canvas.drawPath(path, linePaint);
        }

        for (int r = 0; r < SIZE; r++) {
            for (int c = 0; c < SIZE; c++) {
                float cx = centerX(c);
                float cy = centerY(r);
                if (chosen[r][c]) {
                    dotPaint.setStyle(Paint.Style.STROKE);
                    // Chosen dots get a ring at half the line width plus a filled dot, both in the
                    // Wrong colour when that mode is set.
                    dotPaint.setStrokeWidth(linePaint.getStrokeWidth() / 2);
                    dotPaint.setColor(activeColor);
                    canvas.drawCircle(cx, cy, ringRadius, dotPaint);
                    dotPaint.setStyle(Paint.Style.FILL);
                    canvas.drawCircle(cx, cy, dotRadius, dotPaint);
                } else {
                    dotPaint.setStyle(Paint.Style.FILL);
                    dotPaint.setColor(NORMAL_COLOR);
                    canvas.drawCircle(cx, cy, dotRadius, dotPaint);
                }
            }
        }
    }
}
