/*
 * Draws a switch whose whole look follows one value, position, from 0 for off to 1 for on. toggle,
 * setToggleOn and setToggleOff set toggleOn and call moveKnob, which jumps position to its end or
 * animates it over 200 ms, redrawing each frame. onDraw derives the track colour, the shrinking
 * white fill and the knob centre from position. Only toggle, which taps also call, notifies the
 * listener.
 */
package com.wellarix.smartpregnancy.widget.togglebutton;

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
 * An on/off switch: a rounded track with a white knob that slides across. A tap flips it and
 * reports the new state through OnToggleChanged; setToggleOn/setToggleOff change it in code
 * without reporting.
 */
public class ToggleButton extends View {

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    private static final int ON_COLOR = Color.parseColor("#ff94a3");
    private static final int OFF_BORDER_COLOR = Color.parseColor("#dadbda");
    private static final int OFF_COLOR = Color.WHITE;
    private static final int SPOT_COLOR = Color.WHITE;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * toggleOn changes at once while position follows during the animation, so isToggleOn reports
     * the target.
     */
    private boolean toggleOn = false;
    /** 0 = knob at the off end, 1 = at the on end. */
    private float position = 0f;
    private ValueAnimator animator;
    private OnToggleChanged listener;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        this.listener = listener;
    }

    public boolean isToggleOn() {
        return toggleOn;
    }

    /**
     * Flips the state with the slide animation and reports it.
     */
    public void toggle() {
        // The listener hears the new state as soon as the slide starts, not when it ends.
        toggleOn = !toggleOn;
        moveKnob(true);
        if (listener != null) {
            listener.onToggle(toggleOn);
        }
    }

    public void setToggleOn() {
        toggleOn = true;
        // Animates only while shown; a hidden or detached view jumps straight to the end state.
        moveKnob(isShown());
    }

    public void setToggleOff() {
        toggleOn = false;
        moveKnob(isShown());
    }

    private void moveKnob(boolean animate) {
        float target = toggleOn ? 1f : 0f;
        // Cancelling lets a quick second tap reverse from where the knob is, without two animators
        // writing position.
        if (animator != null) {
            animator.cancel();
        }
        if (!animate) {
            position = target;
            invalidate();
            return;
        }
        // Starting from the current position means a reversal midway covers half the distance in
        // the full 200 ms.
        animator = ValueAnimator.ofFloat(position, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                position = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default is 50×30 dp; resolveSize keeps an exact size from the parent and otherwise
        // takes the default, capped by any AT_MOST limit.
        int defaultWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                getResources().getDisplayMetrics());
        int defaultHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,
                getResources().getDisplayMetrics());
        setMeasuredDimension(resolveSize(defaultWidth, widthMeasureSpec),
                resolveSize(defaultHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn when the padding leaves no room.
        if (width <= 0 || height <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float radius = height / 2f;
        // Example: a height of 90 gives a border of 6, while a height of 24 gives 1.6, raised to
        // 2. Half the height as the radius makes fully round ends.
        float border = Math.max(2f, height / 15f);

        // Track: the border colour blends from grey to the on colour as the knob moves.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(blend(OFF_BORDER_COLOR, ON_COLOR, position));
        rect.set(left, top, left + width, top + height);
        canvas.drawRoundRect(rect, radius, radius, paint);

        // The white inside shrinks away as it turns on.
        float inner = (1f - position);
        if (inner > 0f) {
            paint.setColor(OFF_COLOR);
            // The inset grows from border (off) to half the size (on), collapsing the white to a
            // point. For example, width 100, border 4 and position 0.5 give insetX = 4 + 46 × 0.5
            // = 27.
            float insetX = border + (width / 2f - border) * (1f - inner);
            float insetY = border + (height / 2f - border) * (1f - inner);
            rect.set(left + insetX, top + insetY, left + width - insetX, top + height - insetY);
            float r = Math.max(0f, radius - border);
            canvas.drawRoundRect(rect, r * inner, r * inner, paint);
        }

        // Knob.
        float knobRadius = radius - border;
        // The centre runs from left+radius to left+width−radius. For example, width 150, radius 45
        // and position 1 give left+105.
        float cx = left + radius + (width - 2 * radius) * position;
        paint.setColor(SPOT_COLOR);
        canvas.drawCircle(cx, top + radius, knobRadius, paint);
        // An outline in the blended colour keeps the white knob visible against the white fill.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        paint.setColor(blend(OFF_BORDER_COLOR, ON_COLOR, position));
        canvas.drawCircle(cx, top + radius, knobRadius, paint);
    }

    /**
     * Each channel is blended linearly, so a ratio of 0 gives from and 1 gives to; alpha is not
     * blended, and the result is opaque.
     */
    private static int blend(int from, int to, float ratio) {
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * ratio);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * ratio);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * ratio);
        return Color.rgb(r, g, b);
    }
}
