package com.wellarix.smartpregnancy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.wellarix.smartpregnancy.entity.BBTData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Wide BBT chart, meant to sit in a horizontal scroll view: one column per day, oldest on the
 * left. Each column is tinted with its day's tag colour and labelled with the day of the month
 * and the tag name; the temperatures are joined by a line with a dot per reading. The scale runs
 * from just under the lowest to just over the highest reading (at least 36.0 to 37.0 C), with a
 * dashed grid line every 0.2 C. The view is as wide as the days need, and never narrower than the
 * width given with the data; zoomIn/zoomOut make the columns wider or narrower. Outside a
 * horizontal scroll view it keeps the width it is given and scrolls its days itself by dragging,
 * starting at the newest day.
 */
public class LineChartView extends View {

    private static final int LINE_COLOR = Color.parseColor("#ff94a3");
    private static final int GRID_COLOR = Color.parseColor("#dddddd");
    private static final int TEXT_COLOR = Color.parseColor("#999999");
    /** Days shown across one screen width before any zoom. */
    private static final int DAYS_PER_SCREEN = 10;
    private static final int MIN_DAYS_PER_SCREEN = 5;
    private static final int MAX_DAYS_PER_SCREEN = 40;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bandPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private final List<BBTData> data = new ArrayList<>();
    private float screenWidth;
    private float dayWidth;
    private float lastTouchX;
    private boolean dragging;

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(dp(2));
        linePaint.setColor(LINE_COLOR);
        dotPaint.setStyle(Paint.Style.FILL);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1);
        gridPaint.setColor(GRID_COLOR);
        gridPaint.setPathEffect(new DashPathEffect(new float[]{dp(3), dp(3)}, 0));
        textPaint.setColor(TEXT_COLOR);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Stores the days; call refreshChart() to show them. width is the screen width the chart
     * starts from.
     */
    public void setBbtData(ArrayList<BBTData> list, float width) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        if (width > 0) {
            screenWidth = width;
        }
        if (dayWidth <= 0 && screenWidth > 0) {
            dayWidth = screenWidth / DAYS_PER_SCREEN;
        }
    }

    /**
     * setBbtData followed by refreshChart.
     */
    public void setData(List<BBTData> list, float width) {
        setBbtData(list == null ? null : new ArrayList<>(list), width);
        refreshChart();
    }

    public void refreshChart() {
        requestLayout();
        invalidate();
        if (!insideScrollView()) {
            // Shows the newest day once the new width is known.
            post(new Runnable() {
                @Override
                public void run() {
                    scrollTo(maxScroll(), 0);
                }
            });
        }
    }

    private boolean insideScrollView() {
        return getParent() instanceof HorizontalScrollView;
    }

    private float contentWidth() {
        return getPaddingLeft() + getPaddingRight() + dayWidth * data.size();
    }

    private int maxScroll() {
        return Math.max(0, (int) Math.ceil(contentWidth()) - getWidth());
    }

    /**
     * Wider columns: step percent more width per day, up to MIN_DAYS_PER_SCREEN on one screen.
     */
    public void zoomIn(int step) {
        changeDayWidth(1f + step / 100f);
    }

    /**
     * Narrower columns: step percent less width per day, down to MAX_DAYS_PER_SCREEN on one
     * screen.
     */
    public void zoomOut(int step) {
        changeDayWidth(1f / (1f + step / 100f));
    }

    private void changeDayWidth(float factor) {
        float base = screenWidth > 0 ? screenWidth : getWidth();
        if (base <= 0) {
            return;
        }
        if (dayWidth <= 0) {
            dayWidth = base / DAYS_PER_SCREEN;
        }
        dayWidth = Math.max(base / MAX_DAYS_PER_SCREEN, Math.min(base / MIN_DAYS_PER_SCREEN, dayWidth * factor));
        refreshChart();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!insideScrollView()) {
            return;
        }
        int width = (int) Math.ceil(Math.max(screenWidth, contentWidth()));
        if (width <= 0) {
            width = getMeasuredWidth();
        }
        setMeasuredDimension(width, getMeasuredHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (insideScrollView() || maxScroll() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    int target = getScrollX() + Math.round(lastTouchX - event.getX());
                    scrollTo(Math.max(0, Math.min(maxScroll(), target)), 0);
                    lastTouchX = event.getX();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = data.size();
        if (count == 0 || dayWidth <= 0) {
            return;
        }
        float labelHeight = textPaint.getFontSpacing();
        float left = getPaddingLeft();
        float top = getPaddingTop() + dp(8);
        float bottom = getHeight() - getPaddingBottom() - 2 * labelHeight - dp(4);
        if (bottom <= top) {
            return;
        }

        float min = 36.0f;
        float max = 37.0f;
        for (BBTData d : data) {
            if (d.getBbt() > 0) {
                min = Math.min(min, d.getBbt() - 0.1f);
                max = Math.max(max, d.getBbt() + 0.1f);
            }
        }
        min = (float) Math.floor(min * 5) / 5f;
        max = (float) Math.ceil(max * 5) / 5f;

        // Tag colour bands and day labels.
        for (int i = 0; i < count; i++) {
            BBTData d = data.get(i);
            float x0 = left + dayWidth * i;
            int color = d.getColor();
            if (color != Color.WHITE && color != 0) {
                bandPaint.setColor(color);
                bandPaint.setAlpha(0x30);
                canvas.drawRect(x0, top, x0 + dayWidth, bottom, bandPaint);
            }
            float cx = x0 + dayWidth / 2f;
            canvas.drawText(dayLabel(d), cx, bottom + labelHeight, textPaint);
            String state = d.getStateDay();
            if (!TextUtils.isEmpty(state) && !"--".equals(state)) {
                canvas.drawText(state, cx, bottom + 2 * labelHeight, textPaint);
            }
        }

        // Grid every 0.2 degrees, labelled at the left edge (of the visible part when the chart
        // scrolls itself).
        textPaint.setTextAlign(Paint.Align.LEFT);
        float labelX = (insideScrollView() ? 0 : getScrollX()) + left + dp(2);
        for (float t = min; t <= max + 0.001f; t += 0.2f) {
            float y = yOf(t, min, max, top, bottom);
            canvas.drawLine(left, y, left + dayWidth * count, y, gridPaint);
            canvas.drawText(String.format(Locale.US, "%.1f", t), labelX, y - dp(2), textPaint);
        }
        textPaint.setTextAlign(Paint.Align.CENTER);

        // The line joins the days with a reading; days without one are skipped.
        path.reset();
        boolean started = false;
        for (int i = 0; i < count; i++) {
            BBTData d = data.get(i);
            if (d.getBbt() <= 0) {
                continue;
            }
            float x = left + dayWidth * i + dayWidth / 2f;
            float y = yOf(d.getBbt(), min, max, top, bottom);
            if (started) {
                path.lineTo(x, y);
            } else {
                path.moveTo(x, y);
                started = true;
            }
        }
        canvas.drawPath(path, linePaint);

        for (int i = 0; i < count; i++) {
            BBTData d = data.get(i);
            if (d.getBbt() <= 0) {
                continue;
            }
            float x = left + dayWidth * i + dayWidth / 2f;
            float y = yOf(d.getBbt(), min, max, top, bottom);
            // Filled dot for a measured day, hollow for a filled-in gap.
            dotPaint.setColor(LINE_COLOR);
            dotPaint.setStyle(d.isExist() ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(x, y, dp(3), dotPaint);
        }
    }

    /**
     * The day of the month: the last two characters of day (yyyyMMdd), else the date text.
     */
    private static String dayLabel(BBTData d) {
        if (!TextUtils.isEmpty(d.day) && d.day.length() >= 8) {
            return d.day.substring(6, 8);
        }
        return d.getDate() == null ? "" : d.getDate();
    }

    private static float yOf(float bbt, float min, float max, float top, float bottom) {
        return bottom - (bottom - top) * (bbt - min) / (max - min);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
