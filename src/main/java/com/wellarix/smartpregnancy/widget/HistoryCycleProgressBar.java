package com.wellarix.smartpregnancy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.wellarix.smartpregnancy.entity.CycleInfo;

/**
 * One past menstrual cycle as a horizontal bar split by phase, each part as long as its number
 * of days: period, follicular phase, fertile days before ovulation, ovulation day, fertile days
 * after it, luteal phase. Days that carry no phase fill the rest of the bar in grey.
 */
public class HistoryCycleProgressBar extends View {

    private static final int COLOR_EMPTY = Color.parseColor("#eeeeee");
    private static final int COLOR_MENSTRUAL = Color.parseColor("#ff6f81");
    private static final int COLOR_FOLLICULAR = Color.parseColor("#ffc2cb");
    private static final int COLOR_OVULATORY = Color.parseColor("#c993e6");
    private static final int COLOR_OVULATION_DAY = Color.parseColor("#9b4fc8");
    private static final int COLOR_LUTEAL = Color.parseColor("#ffe0a6");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private CycleInfo cycleInfo;

    public HistoryCycleProgressBar(Context context) {
        super(context);
    }

    public HistoryCycleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCycleInfo(CycleInfo cycleInfo) {
        this.cycleInfo = cycleInfo;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float radius = height / 2f;

        // Grey track under everything, with round ends.
        paint.setColor(COLOR_EMPTY);
        rect.set(left, top, left + width, top + height);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (cycleInfo == null) {
            return;
        }

        int[] days = {cycleInfo.menstrual_period, cycleInfo.foliiculi_cycle,
                cycleInfo.front_ovulatory_period, cycleInfo.ovulation_day,
                cycleInfo.later_ovulatory_period, cycleInfo.metoarion_cycle};
        int[] colors = {COLOR_MENSTRUAL, COLOR_FOLLICULAR, COLOR_OVULATORY, COLOR_OVULATION_DAY,
                COLOR_OVULATORY, COLOR_LUTEAL};
        int counted = 0;
        for (int d : days) {
            counted += Math.max(0, d);
        }
        int total = Math.max(cycleInfo.cycle_day, counted);
        if (total <= 0) {
            return;
        }

        canvas.save();
        // Clip to the rounded track so the first and last parts get round ends.
        Path clip = new Path();
        clip.addRoundRect(rect, radius, radius, Path.Direction.CW);
        canvas.clipPath(clip);
        float x = left;
        for (int i = 0; i < days.length; i++) {
            if (days[i] <= 0) {
                continue;
            }
            float w = width * days[i] / total;
            paint.setColor(colors[i]);
            canvas.drawRect(x, top, x + w, top + height, paint);
            x += w;
        }
        canvas.restore();
    }
}
