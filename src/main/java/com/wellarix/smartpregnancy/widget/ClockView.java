/*
 * While running, the time left is computed from System.currentTimeMillis() minus startTime rather
 * than by counting ticks, so a tick that runs late does not shift the displayed time. The tick
 * Runnable only redraws and checks for the end, reposting itself every second while running is
 * true. start() and stop() switch running and post or remove the tick; attach and detach remove it
 * and post it again.
 */
package com.wellarix.smartpregnancy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.Locale;

/**
 * Countdown dial for a timed session (one hour of fetal-movement counting). A ring fills
 * clockwise as time passes and the centre shows the time left as mm:ss. While running it ticks
 * once a second from startTime; when the duration is used up it stops and reports the session
 * through OnClockFinishListener. seconds and startTime are public so a session can be saved and
 * resumed.
 */
public class ClockView extends View {

    public interface OnClockFinishListener {
        void onClockFinish(int seconds, long startTime);
    }

    /** Session length in seconds. */
    public int seconds = 3600;
    /** When the running session started, in ms. */
    public long startTime = System.currentTimeMillis();

    private boolean running = false;
    private OnClockFinishListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Returns at once if running was cleared, ending the loop.
            if (!running) {
                return;
            }
            if (getRemainingMillis() <= 0) {
                // Clearing running makes getRemainingMillis report the full duration again, so the
                // final redraw shows an empty ring and the whole time, 60:00 for 3600 s.
                running = false;
                invalidate();
                if (listener != null) {
                    // Reports the session length and its start; the call runs on the main thread,
                    // like the handler.
                    listener.onClockFinish(seconds, startTime);
                }
                return;
            }
            invalidate();
            // Reposts one second after this pass ran; the time shown is recomputed from the clock
            // on every draw.
            handler.postDelayed(this, 1000);
        }
    };

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int ringColor = Color.parseColor("#f3d5da");
    private int progressColor = Color.parseColor("#ff94a3");

    public ClockView(Context context) {
        this(context, null);
    }

    public ClockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setColor(progressColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDuration(int seconds) {
        this.seconds = seconds;
        invalidate();
    }

    public void setOnClockFinishListener(OnClockFinishListener listener) {
        this.listener = listener;
    }

    /**
     * Starts a session from now.
     */
    public void start() {
        startTime = System.currentTimeMillis();
        running = true;
        // Removing first keeps repeated start() calls from queueing two loops that would each tick
        // every second.
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
        invalidate();
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Changes only startTime; running is untouched, so while stopped the dial still shows the full
     * duration.
     */
    public void resetStartTime(long startTime) {
        this.startTime = startTime;
        invalidate();
    }

    private long getRemainingMillis() {
        if (!running) {
            // While stopped, the dial shows the whole duration, not a paused remainder.
            return seconds * 1000L;
        }
        long elapsed = System.currentTimeMillis() - startTime;
        // Clamped at both ends: a startTime in the future counts as no time elapsed, and an
        // overrun gives 0. With seconds 3600 and 61 000 ms elapsed, 3 539 000 ms are left.
        return Math.max(0, seconds * 1000L - Math.max(0, elapsed));
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The loop was removed on detach, but running stayed true; the time spent away is still
        // counted because elapsed time comes from startTime.
        if (running) {
            handler.removeCallbacks(tick);
            handler.post(tick);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        if (size <= 0) {
            return;
        }
        float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // The stroke is centred on the circle, so taking off its width keeps the ring's outer edge
        // inside the square.
        float radius = (size - stroke) / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(ringColor);
        canvas.drawCircle(cx, cy, radius, ringPaint);

        long remaining = getRemainingMillis();
        // At least 1 ms, so a zero duration does not divide by zero.
        long total = Math.max(1, seconds * 1000L);
        // 3600 s with 900 000 ms left gives 360 * 2 700 000 / 3 600 000 = 270 degrees filled.
        float sweep = 360f * (total - remaining) / total;
        if (sweep > 0) {
            ringPaint.setColor(progressColor);
            // -90 degrees is 12 o'clock; the positive sweep runs clockwise.
            canvas.drawArc(oval, -90, sweep, false, ringPaint);
        }

        // Rounds up so a part second still counts as one: 59 001 ms gives 60 s and shows 01:00,
        // and 00:00 appears only at zero.
        long left = (remaining + 999) / 1000;
        String text = String.format(Locale.US, "%02d:%02d", left / 60, left % 60);
        textPaint.setTextSize(size / 5f);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // ascent is negative, so subtracting half of ascent plus descent puts the text's vertical
        // centre on cy.
        canvas.drawText(text, cx, cy - (fm.ascent + fm.descent) / 2f, textPaint);
    }
}
