/*
 * Draws a progress ring whose arc animates toward the last value passed to setProgress.
 * setProgress clamps the value and runs a ValueAnimator that updates shownProgress and invalidates
 * on each frame. onDraw reads only shownProgress, so the arc trails progress until the 800 ms run
 * ends. Colour and stroke setters take effect on the next draw.
 */
package com.wellarix.smartpregnancy.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Sleep quality ring: a faint full circle with an arc over it that starts at the top and runs
 * clockwise for progress out of 100. A new progress sweeps there in 800 ms.
 */
public class SleepRoundProgressBar extends View {

    private static final int MAX = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int ringColor = Color.argb(0x40, 0xff, 0xff, 0xff);
    private int progressColor = Color.WHITE;
    /**
     * Starts at 6 dp, converted to pixels in the constructor; setStrokeWidth takes pixels.
     */
    private float strokeWidth;
    private int progress;
    /**
     * The value currently drawn, a float from 0 to 100 that trails progress while the animator
     * runs.
     */
    private float shownProgress;
    private ValueAnimator animator;

    public SleepRoundProgressBar(Context context) {
        this(context, null);
    }

    public SleepRoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
                getResources().getDisplayMetrics());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped, so 150 becomes 100 and -5 becomes 0; getProgress
        // returns this clamped target at once.
        this.progress = Math.max(0, Math.min(MAX, progress));
        if (animator != null) {
            animator.cancel();
        }
        // Starting from shownProgress rather than the old target lets a call made mid-sweep carry
        // on from where the arc is now, once the earlier animator is cancelled.
        animator = ValueAnimator.ofFloat(shownProgress, this.progress);
        animator.setDuration(800);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shownProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void setRingColor(int ringColor) {
        this.ringColor = ringColor;
        invalidate();
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Half the stroke lies outside the path, so taking the stroke width off the diameter keeps
        // the ring inside the padded square.
        float radius = (size - strokeWidth) / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStrokeWidth(strokeWidth);

        paint.setColor(ringColor);
        canvas.drawCircle(cx, cy, radius, paint);

        if (shownProgress > 0) {
            paint.setColor(progressColor);
            // A start of -90 degrees is the top of the circle; a shownProgress of 25 sweeps 360 *
            // 25 / 100 = 90 degrees clockwise.
            canvas.drawArc(oval, -90, 360f * shownProgress / MAX, false, paint);
        }
    }
}
