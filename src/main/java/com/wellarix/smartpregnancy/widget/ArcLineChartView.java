/*
 * setData copies the list and sets revealed back to 1; animateChart drives revealed from 0 to 1
 * over a second. onDraw rebuilds the scale, the x positions and the curve from data on every
 * frame, so only data and revealed carry over between draws. The reveal cuts the line by its
 * length along the curve but hides dots by horizontal position, so a dot and the line end need not
 * arrive at exactly the same moment.
 */
package com.wellarix.smartpregnancy.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.wellarix.smartpregnancy.entity.BBTData;

import java.util.ArrayList;
import java.util.List;

/**
 * Small BBT curve for the home cards: the days side by side across the whole width and a smooth
 * curve through their temperatures, scaled to the lowest and highest reading. Days with a reading
 * get a dot in their tag colour. animateChart() draws the curve from left to right.
 */
public class ArcLineChartView extends View {

    private static final int LINE_COLOR = Color.parseColor("#ff94a3");
    private static final long ANIMATION_MS = 1000;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<BBTData> data = new ArrayList<>();
    private final Path path = new Path();
    /**
     * Receives the leading part of path while revealed is below 1; it is reset before each use.
     */
    private final Path shownPath = new Path();
    /** How much of the curve is drawn, 0 to 1. */
    private float revealed = 1f;
    /**
     * Kept so a second animateChart call can cancel the first instead of two animators writing
     * revealed.
     */
    private ValueAnimator animator;

    public ArcLineChartView(Context context) {
        this(context, null);
    }

    public ArcLineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dp(2));
        linePaint.setColor(LINE_COLOR);
        dotPaint.setStyle(Paint.Style.FILL);
    }

    public void setData(List<BBTData> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        // New data is shown whole at once; only animateChart starts a reveal.
        revealed = 1f;
        invalidate();
    }

    public void animateChart() {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the fraction and redraws; onDraw uses it both to cut the path
                // and to hide dots past the reveal point.
                revealed = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = data.size();
        float dotRadius = dp(3);
        // The plot area is inset by the dot radius on every side so dots on the first and last day
        // and at the extreme readings are not clipped; a 300 px view with no padding and a 3 px
        // radius gives left 3 and width 294.
        float left = getPaddingLeft() + dotRadius;
        float top = getPaddingTop() + dotRadius;
        float width = getWidth() - getPaddingRight() - dotRadius - left;
        float height = getHeight() - getPaddingBottom() - dotRadius - top;
        if (count == 0 || width <= 0 || height <= 0) {
            return;
        }

        // Only positive readings enter the scale; other days are left out of min and max.
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (BBTData d : data) {
            if (d.getBbt() > 0) {
                min = Math.min(min, d.getBbt());
                max = Math.max(max, d.getBbt());
            }
        }
        // No day had a positive reading, so min is still above max and nothing is drawn.
        if (min > max) {
            return;
        }
        // Widens a narrow range so the division below never divides by zero; all days at 36.5 give
        // min 36.4 and max 36.6.
        if (max - min < 0.2f) {
            min -= 0.1f;
            max += 0.1f;
        }

        float[] xs = new float[count];
        float[] ys = new float[count];
        for (int i = 0; i < count; i++) {
            // Days are spaced evenly from left to the right edge; a single day sits in the middle,
            // which also avoids dividing by count - 1 = 0. Five days over width 294 from left 3
            // give x 3, 76.5, 150, 223.5, 297.
            xs[i] = count == 1 ? left + width / 2f : left + width * i / (count - 1);
            // A day without a positive reading is placed at min, the bottom of the plot.
            float bbt = data.get(i).getBbt() > 0 ? data.get(i).getBbt() : min;
            // Higher temperatures get smaller y: max maps to top and min to top + height.
            ys[i] = top + height * (max - bbt) / (max - min);
        }

        // Smooth curve: each segment is a cubic whose control points sit halfway across it at
        // the heights of its two ends.
        path.reset();
        path.moveTo(xs[0], ys[0]);
        for (int i = 1; i < count; i++) {
            float midX = (xs[i - 1] + xs[i]) / 2f;
            path.cubicTo(midX, ys[i - 1], midX, ys[i], xs[i], ys[i]);
        }
        // PathMeasure gives the curve's total length, and getSegment copies its first revealed
        // fraction into shownPath, starting with a moveTo.
        if (revealed < 1f) {
            PathMeasure measure = new PathMeasure(path, false);
            shownPath.reset();
            measure.getSegment(0, measure.getLength() * revealed, shownPath, true);
            canvas.drawPath(shownPath, linePaint);
        } else {
            canvas.drawPath(path, linePaint);
        }

        // The half-pixel slack lets the dot sitting exactly at revealX show when the reveal
        // reaches it.
        float revealX = left + width * revealed;
        for (int i = 0; i < count; i++) {
            BBTData d = data.get(i);
            // Only days whose isExist() is true get a dot, so a day can be a point on the curve
            // without a dot.
            if (!d.isExist() || xs[i] > revealX + 0.5f) {
                continue;
            }
            int color = d.getColor();
            // Tag colours that are white or 0 fall back to the line colour.
            dotPaint.setColor(color == Color.WHITE || color == 0 ? LINE_COLOR : color);
            canvas.drawCircle(xs[i], ys[i], dotRadius, dotPaint);
        }
    }

    private float dp(float value) {
        // Converts dp to pixels with the display density; dp(3) is 3 px at density 1 and 9 px at
        // density 3.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
