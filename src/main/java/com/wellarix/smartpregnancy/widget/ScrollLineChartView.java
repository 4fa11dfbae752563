/*
 * Draws a scrollable line chart of BBTData temperatures in which the selected day always sits at
 * the horizontal centre, under a translucent bar and an arrow. Scroll position is kept as
 * selectedIndex plus a pixel scrollOffset: drags and flings feed scrollOffset, updateScrollOffset
 * turns each full day width into an index step, and snapToNearest settles on the nearest day and
 * notifies the listener. setData stores the list and requests layout. onLayout then runs
 * layoutPoints, which writes each point's firstY, and onDraw positions points by their distance in
 * days from the selection.
 */
package com.wellarix.smartpregnancy.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.entity.BBTData;
import com.wellarix.smartpregnancy.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述 : 自定义可以滚动的温度折线view
 */

public class ScrollLineChartView extends View {

    private static final int TEXT_SIZE_SP = 14;

    /**
     * 圆点半径
     */
    private float dotRadius = 6.0f;
    /**
     * 每一天所占用的宽度
     */
    private float dayWidth  = 51.0f;
    /**
     * 中间选中指示条的宽度
     */
    private float lineWidth = 38.0f;
    /**
     * 底部日期的标注,是否每一天都显示
     */
    private boolean showAllLabels = true;

    /**
     * Ranges from 1 to 5. zoomOut and zoomIn step it and switch showAllLabels at its ends.
     */
    int zoomLevel = 1;

    private Paint    dotPaint;
    private Paint    dashPaint;
    private Paint    pathPaint;
    private float    pathStartX;
    private float    lastY;
    private Path     leftPath;
    private Path     rightPath;
    private Path     baselinePath;
    private Path     arrowPath;
    private Paint    indicatorPaint;
    private TextPaint textPaint;

    private List<BBTData> dataList;
    private Paint         backgroundPaint;

    private int viewWidth;
    private int viewHeight;

    private float maxTemp;
    private float minTemp;
    private float averageTemp;
    private float temperatureRange;

    // 滑动相关变量
    private OverScroller    scroller;
    private VelocityTracker velocityTracker;

    private int   selectedIndex;
    private int   dataCount;
    private float density;
    private float baseY;
    private float indicatorY;
    /**
     * Pixels scrolled past the selected day. Positive values move toward later days, because drags
     * add lastX - x.
     */
    private int   scrollOffset;
    private int   lastX;
    private int   minimumFlingVelocity;

    private boolean needMoveTo;
    private String  selectedDate;

    private OnDateSelectedListener onSelectListener;

    public ScrollLineChartView(Context context) {
        this(context, null);
    }

    /**
     * All paints, paths, the scroller and the list are created here, after delegating to the
     * three-argument constructor. The one-argument constructor also ends up here.
     */
    public ScrollLineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

        scroller = new OverScroller(context);
        density = getContext().getResources().getDisplayMetrics().density;
        minimumFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
        dotPaint = new Paint();
        pathPaint = new Paint();
        dashPaint = new Paint();
        leftPath = new Path();
        rightPath = new Path();
        dataList = new ArrayList<>();
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(getResources().getColor(R.color.calendar_bkg));
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(TEXT_SIZE_SP * density);
        setBackgroundColor(getResources().getColor(R.color.color_bbt_line_bg));
        baselinePath = new Path();
        indicatorPaint = new Paint();
        arrowPath = new Path();
        initPaints();
    }

    /**
     * This sets up only the base View; the fields used for drawing and touch handling come from
     * the two-argument constructor.
     */
    public ScrollLineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 更新滚动的偏移量
     */
    private void updateScrollOffset() {
        // Example at density 2 with dayWidth 51: one day is 102 px, so an offset of 250 is 2 whole
        // days. selectedIndex rises by 2 and the offset keeps 250 - 204 = 46 px, with the float
        // product truncated back into the int field.
        int indexOffset = (int) (scrollOffset / (dayWidth * density));
        if (Math.abs(indexOffset) > 0) {
            selectedIndex += indexOffset;
            scrollOffset -= indexOffset * dayWidth * density;
            // Reaching either end, including landing exactly on index 0 or the last index, pins
            // the selection there, drops the leftover offset and stops any fling.
            if (selectedIndex <= 0 || selectedIndex >= dataCount - 1) {
                selectedIndex = selectedIndex <= 0 ? 0 : dataCount - 1;
                scrollOffset = 0;
                scroller.forceFinished(true);
            }
            notifySelectionChanged();
        }
        // The redraw is posted even when no whole day was crossed, because the partial offset
        // still shifts the drawing. The delayed redraw also keeps computeScroll running during a
        // fling.
        postInvalidateDelayed(60);
    }

    /**
     * 快速滑动后，把偏移量归到最近的一天并清零
     */
    private void snapToNearest() {
        // This rounds instead of truncating: with 102 px per day, an offset of 60 moves one day
        // while an offset of 40 stays put.
        int indexOffset = Math.round(scrollOffset / (dayWidth * density));
        selectedIndex += indexOffset;
        selectedIndex = selectedIndex > 0 ? selectedIndex : 0;
        selectedIndex = selectedIndex > dataCount - 1 ? dataCount - 1 : selectedIndex;
        // lastX is zeroed too, because a following fling starts its scroller at x 0 and
        // computeScroll measures deltas from lastX.
        lastX = scrollOffset = 0;
        if (dataList != null && dataList.size() > 0) {
            notifySelectionChanged();
            postInvalidateDelayed(60);
        }
    }

    /**
     * 快速滚动
     */
    private void startFling(MotionEvent v) {
        // Velocity is in pixels per second. Below the system minimum fling velocity nothing
        // happens, and the snap already done stands.
        velocityTracker.computeCurrentVelocity(1000);
        // 判断是否有足够的速度达到快速滑动临界点
        float velocityX = velocityTracker.getXVelocity();
        if (Math.abs(velocityX) > minimumFlingVelocity) {
            // The fling is horizontal only, starts at 0 and has no bounds. The selection is
            // clamped in updateScrollOffset rather than by the scroller.
            scroller.fling(0, 0, (int) velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        }
    }

    /**
     * dp转换为px
     */
    private int dipToPx(int dipValue) {
        return CommonUtils.dip2px(getContext(), dipValue);
    }


    /**
     * 按时间序布置各点
     */
    private void layoutPoints(List<BBTData> bbt) {
        maxTemp = 0;
        minTemp = bbt.get(0).getBbt();
        // 统计没有温度数据的点数
        int bbtZeroCount = 0;
        for (BBTData point : bbt) {
            if (point.getBbt() > maxTemp && point.getBbt() <= 39) {
                maxTemp = point.getBbt();
            } else if (point.getBbt() < minTemp) {
                minTemp = point.getBbt();
            }
            if (!point.isExist()) {
                bbtZeroCount++;
            }
        }
        // The plotted scale is fixed at 34.5 to 38.5, which gives temperatureRange 4.0.
        maxTemp = 38.5F;
        minTemp = 34.5F;
        if (bbtZeroCount != bbt.size()) {
            averageTemp = (float) Math.round(((maxTemp + minTemp) / 2) * 100) / 100;
        } else {
            averageTemp = 36.5F;
        }
        temperatureRange = maxTemp - minTemp;
        // h is the plot band between a 50 dp top margin and a 45 dp bottom margin, and baseY is
        // its middle. Example at density 2 with viewHeight 600: h = 600 - 100 - 90 = 410 and baseY
        // = 205 + 100 = 305.
        float h = viewHeight - dipToPx(50) - dipToPx(45);
        baseY = h / 2 + dipToPx(50);

        // The loop reads the dataList field, which is the same list onLayout passes in as bbt.
        if (temperatureRange > 0) {
            // 绘制点
            for (int i = 0; i < dataList.size(); i++) {
                float bb = dataList.get(i).getBbt();
                bb -= minTemp;
                // The two bounds are set directly: 38.5 maps to the band's top (100 in the
                // example) and 34.5 to its bottom (510).
                if (bb != 0) {
                    if (bb == temperatureRange) {
                        lastY = dipToPx(50);
                    } else {
                        // Higher temperatures map higher up. In the example, 36.5 gives bb 2.0 and
                        // y = (2 / 4) * 410 + 100 = 305, exactly baseY. Values outside 34.5 to
                        // 38.5 are not clamped and fall outside the band.
                        lastY = ((temperatureRange - bb) / temperatureRange) * h + dipToPx(50);
                    }
                } else {
                    lastY = viewHeight - dipToPx(45);
                }
                // firstY is the only per-point layout result; drawChartData reads it for every
                // line vertex and dot.
                dataList.get(i).firstY = lastY;
            }
        } else {
            for (int i = 0; i < dataList.size(); i++) {
                dataList.get(i).firstY = (baseY + dipToPx(10));
            }
        }
    }

    /**
     * 通知选择的改变
     */
    private void notifySelectionChanged() {
        if (onSelectListener != null && dataList != null && dataList.size() > 0) {
            // An index one past the end reports the last entry instead: with size 5 and
            // selectedIndex 5, entry 4 is reported.
            if (selectedIndex > dataList.size() - 1) {
                selectedDate = dataList.get(selectedIndex - 1).getDate() + "";
                onSelectListener.onDateSelected(dataList.get(selectedIndex - 1), selectedIndex - 1);
            } else {
                selectedDate = dataList.get(selectedIndex).getDate() + "";
                onSelectListener.onDateSelected(dataList.get(selectedIndex), selectedIndex);
            }
        }
    }

    /**
     * 绘制主要的数据图表
     */
    private void drawChartData(Canvas canvas) {
        canvas.save();
        int drawlistWidth = viewWidth;
        // The rendered width of "18" serves as the label metric: the bottom band is twice that
        // tall, and labels are shifted left by half of it.
        float bottomTextHeight = Layout.getDesiredWidth("18", textPaint);
        if (dataList != null && dataList.size() > 0) {
            // 绘制基准线
            baselinePath.moveTo(0, baseY);
            baselinePath.lineTo(viewWidth, baseY);
            canvas.drawPath(baselinePath, dashPaint);
            // The first vertex added to each path must be a moveTo, so this flag makes the next
            // visible point start its path.
            needMoveTo = true;

            // 绘制背景矩形

            canvas.drawRect(0, viewHeight - bottomTextHeight * 2, drawlistWidth, viewHeight, backgroundPaint);

            int start = 0;
            int startTemp = 0;

            // 绘制右侧
            while (startTemp <= drawlistWidth * 4) {

                // The day start steps from the selection lies start * dayWidth * density px right
                // of centre, shifted left by scrollOffset. Each pass advances 2 day widths until 4
                // view widths: with viewWidth 1080 and 102 px per day, startTemp steps by 204 up
                // to 4284, giving 22 passes and so up to 22 days on each side.
                float x = viewWidth / 2 - scrollOffset + dayWidth * start * density;

                // Later days go into leftPath while x, plus right padding, stays under 1.25 view
                // widths and the index exists.
                if (getPaddingRight() + x < viewWidth + viewWidth / 4 && selectedIndex + start < dataList.size()) {
                    lastY = dataList.get(selectedIndex + start).firstY;
                    {
                        if (needMoveTo) {
                            pathStartX = x;
                            leftPath.moveTo(x, lastY);
                            needMoveTo = false;
                        }
                        leftPath.lineTo(x, lastY);
                    }

                }

                // 绘制左侧
                x = viewWidth / 2 - scrollOffset - dayWidth * start * density;
                // Earlier days go into rightPath while x stays past minus half a view width,
                // offset by the left padding.
                if (x > getPaddingLeft() - viewWidth / 2) {
                    if (selectedIndex - start >= 0 && selectedIndex - start < dataList.size()) {
                        // At start 0 both paths begin with a moveTo at the selected point, so the
                        // two lines meet at the centre.
                        if (start == 0) {
                            needMoveTo = true;
                        }
                        lastY = dataList.get(selectedIndex - start).firstY;
                        {
                            if (needMoveTo) {
                                pathStartX = x;
                                rightPath.moveTo(x, lastY);
                                needMoveTo = false;
                            }
                            rightPath.lineTo(x, lastY);
                        }

                    }

                }
                startTemp += 2 * dayWidth * density;
                start++;
            }
            // Lines are drawn before the dots so each dot covers the line ends at its point.
            canvas.drawPath(leftPath, pathPaint);
            canvas.drawPath(rightPath, pathPaint);

            int start2 = 0;
            int startTemp2 = 0;
            float radius = CommonUtils.dip2px(getContext(), dotRadius + 1.0f);

            while (startTemp2 <= drawlistWidth * 4) {
                float x = viewWidth / 2 - scrollOffset + dayWidth * start2 * density;
                // Dots and labels on the right extend further than the lines, out to 1.5 view
                // widths.
                if (getPaddingRight() + x < viewWidth + viewWidth / 2 && selectedIndex + start2 < dataList.size()) {
                    lastY = dataList.get(selectedIndex + start2).firstY;
                    // The last entry is labelled 今天 ("today") and shifted left by a full "18"
                    // width minus 5 px. Every other entry shows its date shifted by half that
                    // width.
                    if (selectedIndex + start2 != dataList.size() - 1) {
                        bottomTextHeight = Layout.getDesiredWidth("18", textPaint);
                        selectedDate = dataList.get(selectedIndex + start2).getDate();
                        if (showAllLabels) {
                            canvas.drawText(selectedDate, x - bottomTextHeight / 2, viewHeight - bottomTextHeight / 2,
                                    textPaint);
                        } else {
                            // When labels are thinned, only indices divisible by 4 get a date.
                            if ((selectedIndex + start2) % 4 == 0) {
                                canvas.drawText(selectedDate, x - bottomTextHeight / 2,
                                        viewHeight - bottomTextHeight / 2, textPaint);
                            }
                        }
                    } else {
                        selectedDate = "今天";
                        if (showAllLabels) {
                            canvas.drawText(selectedDate, x - bottomTextHeight + 5.0f, viewHeight - bottomTextHeight / 2,
                                    textPaint);
                        } else {
                            // In thinned mode the today label is hidden when the list size leaves
                            // remainder 2 when divided by 4, for example with 10 entries.
                            if (dataList.size() % 4 != 2) {
                                canvas.drawText(selectedDate, x - bottomTextHeight + 5.0f, viewHeight -
                                        bottomTextHeight / 2, textPaint);
                            }
                        }

                    }
                    // Each dot takes the colour stored on its own entry.
                    dotPaint.setColor(dataList.get(selectedIndex + start2).getColor());
                    canvas.drawCircle(x, lastY, radius, dotPaint);
                }

                x = viewWidth / 2 - scrollOffset - dayWidth * start2 * density;

                if (x > getPaddingLeft() - viewWidth / 2) {
                    if (selectedIndex - start2 >= 0 && selectedIndex - start2 < dataList.size()) {
                        lastY = dataList.get(selectedIndex - start2).firstY;
                        dotPaint.setColor(dataList.get(selectedIndex - start2).getColor());
                        if (selectedIndex - start2 != dataList.size() - 1) {
                            bottomTextHeight = Layout.getDesiredWidth("18", textPaint);
                            selectedDate = dataList.get(selectedIndex - start2).getDate();
                        } else {
                            selectedDate = "今天";
                        }

                        canvas.drawCircle(x, lastY, radius, dotPaint);
                        if (selectedIndex - start2 != dataList.size() - 1) {
                            if (showAllLabels) {
                                canvas.drawText(selectedDate, x - bottomTextHeight / 2, viewHeight - bottomTextHeight
                                        / 2, textPaint);
                            } else {
                                if ((selectedIndex - start2) % 4 == 0) {
                                    canvas.drawText(selectedDate, x - bottomTextHeight / 2, viewHeight -
                                            bottomTextHeight / 2, textPaint);
                                }
                            }
                        } else {
                            if (showAllLabels) {
                                canvas.drawText(selectedDate, x - bottomTextHeight + 5.0f, viewHeight -
                                        bottomTextHeight / 2, textPaint);
                            } else {
                                if (dataList.size() % 4 != 2) {
                                    canvas.drawText(selectedDate, x - bottomTextHeight + 5.0f, viewHeight -
                                            bottomTextHeight / 2, textPaint);
                                }
                            }

                        }
                    }
                }
                startTemp2 += 2 * dayWidth * density;
                start2++;
            }

        }

        // The paths are fields reused every frame, so they are cleared here; otherwise each draw
        // would add its segments to those of the previous frame.
        baselinePath.reset();

        leftPath.reset();
        rightPath.reset();
        canvas.restore();
    }

    /**
     * 绘制中间的指示器
     */
    private void drawIndicator(Canvas canvas) {
        canvas.save();

        float bottomTextHeight = 0;
        // With an empty non-null list, drawChartData is skipped, so the bottom band is drawn here
        // instead.
        if (dataList != null && dataList.size() == 0) {
            bottomTextHeight = Layout.getDesiredWidth("18", textPaint);

            canvas.drawRect(0, viewHeight - bottomTextHeight * 2, viewWidth, viewHeight, backgroundPaint);

        }
        int height = roundToInt((viewHeight - CommonUtils.dip2px(getContext(), 33.0f)) / 2);
        // Arrow apex height. At density 2 with viewHeight 600, 33 dp is 66, so the arrow base is
        // at 537. height = round(534 / 2) = 267, 267 / 8 is 33 by integer division, and indicatorY
        // = 534 + 3 - 16.5 = 520.5, which is above the base.
        indicatorY = (float) ((viewHeight - CommonUtils.dip2px(getContext(), 33.0f)) + 3 - height / 8 * 0.5);

        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setColor(getResources().getColor(R.color.color_bbt_line_indicate));
        indicatorPaint.setStrokeWidth(CommonUtils.dip2px(getContext(), 5.0f));

        // A 5 dp horizontal rule 30 dp above the bottom, spanning the full width.
        canvas.drawLine(0, viewHeight - CommonUtils.dip2px(getContext(), 30.0f), viewWidth,
                viewHeight - CommonUtils.dip2px(getContext(), 30.0f), indicatorPaint);

        indicatorPaint.setStrokeWidth(CommonUtils.dip2px(getContext(), lineWidth + 1.0f));
        indicatorPaint.setColor(getResources().getColor(R.color.color_bbt_line_selected));
        // Alpha must be set after setColor, because setColor replaces the whole ARGB value, alpha
        // included.
        indicatorPaint.setAlpha(124);

        // The centre bar is lineWidth + 1 dp wide, so zooming narrows it along with the day
        // spacing.
        canvas.drawLine(viewWidth / 2, 0, viewWidth / 2, viewHeight - CommonUtils.dip2px(getContext(), 32.0f) - 1,
                indicatorPaint);

        indicatorPaint.setColor(getResources().getColor(R.color.color_bbt_line_indicate));
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setStrokeWidth(CommonUtils.dip2px(getContext(), 1.0f));
        // A triangle 10 dp wide whose apex at indicatorY points up from its base.
        arrowPath.moveTo(viewWidth / 2, indicatorY);
        arrowPath.lineTo(viewWidth / 2 + dipToPx(5), viewHeight - CommonUtils.dip2px(getContext(), 33.0f) + 3);
        arrowPath.lineTo(viewWidth / 2 - dipToPx(5), viewHeight - CommonUtils.dip2px(getContext(), 33.0f) + 3);
        arrowPath.close();
        canvas.drawPath(arrowPath, indicatorPaint);
        canvas.restore();
    }

    /**
     * 四舍五入，返回int
     */
    private int roundToInt(float f) {
        return Math.round(f);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // This runs on each redraw, and while a fling lasts, the delayed invalidate from
        // updateScrollOffset keeps these calls coming.
        if (!scroller.isFinished()) {
            if (scroller.computeScrollOffset()) {
                // At the fling's final position the offset is rounded to the nearest day instead
                // of being applied.
                if (scroller.getCurrX() == scroller.getFinalX()) { // 滚动结束
                    snapToNearest();
                } else {
                    int mOffsetX = scroller.getCurrX();
                    // Same sign as a drag: a rising scroller x, which comes from a rightward
                    // fling, lowers the offset and moves toward earlier days.
                    scrollOffset += lastX - mOffsetX;
                    updateScrollOffset();

                    lastX = mOffsetX;
                }
            }
        }
    }

    /**
     * 设置数据
     */
    public void setData(List<BBTData> dataList, String day) {
        this.dataList = dataList;
        averageTemp = 0;
        if (dataList != null && dataList.size() > 0) {
            // Defaults to the last entry; a non-empty day selects the first entry whose day field
            // equals it. A null or empty list leaves selectedIndex and dataCount unchanged.
            selectedIndex = dataList.size() - 1;
            dataCount = dataList.size();
            //默认显示最后一天，若指定了日期则定位到该日期
            if (!TextUtils.isEmpty(day)) {
                for (int i = 0; i < dataList.size(); i++) {
                    if (day.equals(dataList.get(i).day)) {
                        selectedIndex = i;
                        break;
                    }
                }
            }
        }
        // requestLayout leads to onLayout, which recomputes every firstY before the list is drawn.
        requestLayout();
        invalidate();
        lastX = scrollOffset = 0;
        // Called with the offset already cleared, so the listener receives the newly selected
        // entry at once.
        notifySelectionChanged();
    }

    public void initPaints() {
        dotPaint.setColor(Color.WHITE);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setStrokeWidth(10);
        dotPaint.setAntiAlias(true);

        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(getResources().getColor(R.color.today_frame_color));
        dashPaint.setAntiAlias(true);
        dashPaint.setStrokeWidth(CommonUtils.dip2px(getContext(), 2.0f));

        pathPaint.setColor(Color.WHITE);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeWidth(CommonUtils.dip2px(getContext(), 3.0f));
        pathPaint.setAntiAlias(true);

        // Dashes of 10 dp with 5 dp gaps, at a phase of 3 px.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{dipToPx(10), dipToPx(5), dipToPx(10), dipToPx
                (5)}, 3);
        dashPaint.setPathEffect(dashPathEffect);

    }

    public void setOnSelectListener(OnDateSelectedListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    /**
     * 界面缩小，实现收缩功能
     */
    public void zoomOut(int multiple) {
        // Each call narrows the bar, the day spacing and the dots by fixed steps until they reach
        // their floors. lineWidth goes 38, 33.33 and so on down to 9.99 in six steps, and
        // dotRadius goes from 6 to 3 in three.
        if (lineWidth > 10.0f) {
            lineWidth -= 4.67f;
        }
        // Rounding to two decimals keeps float drift from shifting the threshold check. dayWidth
        // goes 51, 44.67, 38.34 and so on to 13.02 in six steps, then stops because 13.02 is not
        // above 13.1.
        dayWidth = (float) Math.round((dayWidth) * 100) / 100;
        if (dayWidth > 13.1f) {
            dayWidth -= 6.33f;
        }
        if (dotRadius > 3.0f) {
            dotRadius -= 1.0f;
        }
        // zoomLevel counts up to 5. Labels are thinned only on a call made when it is already 5,
        // which means from the fifth call on.
        if (zoomLevel == 5) {
            showAllLabels = false;
        } else if (zoomLevel < 5) {
            zoomLevel++;
        }
        // Only horizontal spacing and sizes change, so the firstY values stay valid and a redraw
        // is enough.
        postInvalidate();
    }

    /**
     * 界面扩大，实现扩大功能
     */
    public void zoomIn(int multiple) {

        // The call made at zoomLevel 3 re-enables all labels and also lowers zoomLevel to 2.
        if (lineWidth < 38.0f) {
            // The steps mirror zoomOut, so six calls bring lineWidth back to about 38 and dayWidth
            // to about 51.
            lineWidth += 4.67f;
        }

        if (dayWidth < 51.0f) {
            dayWidth += 6.33f;
        }

        if (dotRadius < 6.0f) {
            dotRadius += 1.0f;
        }

        if (zoomLevel == 3) {
            showAllLabels = true;
        }
        if (zoomLevel > 1) {
            zoomLevel--;
        }

        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dataList != null && dataList.size() > 0) {
            drawChartData(canvas);
        }
        drawIndicator(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        viewWidth = getWidth();
        viewHeight = getHeight();
        indicatorY = viewHeight - CommonUtils.dip2px(getContext(), 33.0f) + 3 - 26;
        if (dataList != null && dataList.size() > 0) {
            // Point heights depend on viewHeight, so they are recomputed on every layout pass.
            layoutPoints(dataList);
        }
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        int x = (int) event.getX();

        // init velocity tracker
        if (velocityTracker == null) {
            // A single tracker is obtained on the first touch and kept for later gestures.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // 如果已经处于fling状态，强制终止
                scroller.forceFinished(true);
                lastX = x;
                // A new drag starts from zero offset against the current selection.
                scrollOffset = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left adds a positive offset, which advances toward later days.
                scrollOffset += lastX - x;
                updateScrollOffset();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snapping first zeroes lastX and the offset, so the fling then starts from the
                // same zero origin as its scroller.
                snapToNearest();
                startFling(event);
                return false;
            default:
                break;
        }

        // Each handled event becomes the reference for the next MOVE delta. UP and CANCEL return
        // before reaching this line.
        lastX = x;

        // Returning true on DOWN keeps MOVE and UP events coming to this view.
        return true;
    }

    public interface OnDateSelectedListener {
        public void onDateSelected(BBTData data, int position);
    }
}
