/*
 * Draws a sideways-scrolling stacked column chart with one column per daily record, keeping the
 * selected record under a fixed highlight at the horizontal centre. onLayout stores the view size
 * that drawColumns and drawIndicator read, so drawing relies on layout having run first. Finger
 * drags and Scroller fling steps add pixels to dragOffset. scrollByOffset turns each whole column
 * spacing of dragOffset into a step of selectedIndex, and snapToNearest rounds what is left; both
 * report the new index to the listener. zoomOut and zoomIn step the spacing, bar stroke and label
 * thinning that the next draw reads.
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
import android.widget.Scroller;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.entity.SeelpInfo;
import com.wellarix.smartpregnancy.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 睡眠柱状图view
 */
public class ColumnChartView extends View {
    /**
     * Records shown one per column. setData replaces the list and derives selectedIndex and
     * itemCount from it; drawColumns stacks each record's getClearHead, getShallowSleep and
     * getDeepSleep values.
     */
    private List<SeelpInfo> data;
    //每个柱体所占宽度
    private float itemSpacing = 55.0F;
    //柱体的宽度
    private float barWidth = 38.0F;
    //画笔宽度
    private float barStrokeWidth = 32;

    /**
     * Pixels per dp; used both to place columns and to convert dragOffset pixels into index steps,
     * so those two stay in step.
     */
    private float density;
    /**
     * Shared by every column segment: drawColumns sets its stroke from barStrokeWidth and its
     * colour before each segment, replacing the stroke set in the constructor.
     */
    private Paint barPaint;
    private Paint gridPaint;
    /**
     * Draws the "8小时" mark next to the dashed line.
     */
    private Paint labelPaint;
    // 绘制视图的宽度
    private int viewWidth;
    // 绘制视图的高度
    private int viewHeight;
    //日期文字画笔
    private TextPaint textPaint;
    //日期背景画笔
    private Paint backgroundPaint;
    /**
     * Strokes baselinePath, the dashed line halfway up the chart area.
     */
    private Paint dashPaint;
    private Path baselinePath;
    //选中指示画笔
    private Paint indicatorPaint;
    /**
     * Holds the small triangle under the centre column, rebuilt on each draw.
     */
    private Path indicatorPath;

    /**
     * When false, only items at an index divisible by 4 get a date label; the zoom methods switch
     * it.
     */
    private boolean showAllLabels = true;

    public ColumnChartView(Context context) {
        this(context, null);
    }

    public ColumnChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColumnChartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Runs the fling; computeScroll reads its position on each frame.
        scroller = new Scroller(context);

        density = getContext().getResources().getDisplayMetrics().density;

        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // Flings start only above this speed, in pixels per second, the same unit startFling asks
        // the VelocityTracker for.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();

        barPaint = new Paint();
        barPaint.setAntiAlias(true);

        // Replaced in drawColumns before any bar is drawn.
        barPaint.setStrokeWidth((barWidth - 6) * density);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setFakeBoldText(false);
        textPaint.setTextSize(14 * density);

        baselinePath = new Path();
        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint.setAntiAlias(true);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setColor(getResources().getColor(R.color.color_seelp_text_color));
        dashPaint.setStrokeWidth(5);

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setStrokeWidth(2);
        labelPaint.setColor(getResources().getColor(R.color.color_seelp_text_color));
        labelPaint.setTextSize(CommonUtils.dip2px(getContext(), 16));
        labelPaint.setStyle(Paint.Style.FILL);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setColor(Color.parseColor("#f9f6f7"));
        backgroundPaint.setStrokeWidth(1);

        gridPaint = new Paint();
        gridPaint.setAntiAlias(true);
        gridPaint.setColor(getResources().getColor(R.color.color_bbt_line_bg));
        gridPaint.setStrokeWidth(1);

        setBackgroundResource(R.drawable.shape_bg);
        // A non-null empty list lets onDraw run safely before setData is called.
        data = new ArrayList<>();

        indicatorPaint = new Paint();
        indicatorPath = new Path();

    }

    /**
     * Runs from 1 to 5; zoomOut raises it and zoomIn lowers it.
     */
    int zoomLevel = 1; //数字越大表示缩小级别越大

    /**
     * The level argument is not read. Each call shrinks barWidth by 4.67 while it is above 10,
     * itemSpacing by 8.5 while it is above 15 and barStrokeWidth by 4 while it is above 8. From
     * the defaults, spacing goes 46.5, 38, 29.5, 29.5, 21, 12.5 and stroke goes 28, 24, 20, 16,
     * 12, 8. zoomLevel climbs to 5, and the call made at level 5, the fifth from the defaults,
     * hides most date labels.
     */
    public void zoomOut(int level) {
        if (barWidth > 10) {
            barWidth -= 4.67f;
        }
        if (itemSpacing > 15) {
            itemSpacing -= 8.5f;
            // Rounding to two decimals makes the repeated 4.67 steps land exactly on 19.32, so the
            // check below can match.
            barWidth = Math.round(barWidth * 100) / 100f;
            // On the fourth call from the defaults, barWidth is 19.32 and spacing has just reached
            // 21, so spacing goes back to 29.5 for that step.
            if (barWidth == 19.32f && itemSpacing == 21) {
                itemSpacing = itemSpacing + 8.5f;
            }
        }
        if (barStrokeWidth > 8) {
            barStrokeWidth -= 4;
        }
        if (zoomLevel == 5) {
            showAllLabels = false;
        } else if (zoomLevel < 5) {
            zoomLevel += 1;
        }

        postInvalidate();
    }

    /**
     * Steps back toward 38, 55 and 32. Labels return on the call made at zoomLevel 3, which also
     * lowers zoomLevel to 2.
     */
    public void zoomIn(int level) {
        if (barWidth < 38) {
            barWidth += 4.67f;
        }
        if (itemSpacing < 55) {
            itemSpacing += 8.5f;
        }
        if (barStrokeWidth < 32) {
            barStrokeWidth += 4;
        }
        if (zoomLevel == 3) {
            showAllLabels = true;
        }
        if (zoomLevel > 1) {
            zoomLevel -= 1;
        }
        postInvalidate();
    }

    /**
     * Columns are drawn only when there is data. The indicator is drawn afterwards, so it sits on
     * top of them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data != null && data.size() > 0) {
            drawColumns(canvas);
        }
        drawIndicator(canvas);
    }

    /**
     * 绘制柱状图
     *
     * @param canvas
     */
    private void drawColumns(Canvas canvas) {
        canvas.save();

        int width = viewWidth;
        //每个日期的宽度
        float textW = Layout.getDesiredWidth("18", textPaint);

        baselinePath.reset();
        // The dashed line is at half the height left above the 33dp bottom band; the bar unit
        // height below comes from the same value.
        baselinePath.moveTo(0, roundToInt((viewHeight - CommonUtils.dip2px(getContext(), 33)) / 2));
        baselinePath.lineTo(viewWidth, roundToInt((viewHeight - CommonUtils.dip2px(getContext(), 33)) / 2));
        // Dashes are 10dp drawn and 5dp gaps, with a phase of 3.
        DashPathEffect dashPathEffect = new DashPathEffect(new float[]{dpToPx(10), dpToPx(5), dpToPx(10), dpToPx(5)}, 3);
        dashPaint.setPathEffect(dashPathEffect);
        canvas.drawPath(baselinePath, dashPaint);


        //绘制日期背景
        canvas.drawRect(0, viewHeight - textW * 2, width, viewHeight, backgroundPaint);
        //虚线高度的八分之一作为单位高度
        valueScale = roundToInt((viewHeight - CommonUtils.dip2px(getContext(), 33)) / 2) / 8;

        // Bars rise from here, 3px below the top of the 33dp band. Worked example, with 33dp at
        // 99px and viewHeight 600: the dash is at round(250.5) = 251, valueScale is 251 / 8 = 31
        // by integer division, bars start at 504, and a value of 8 reaches y 256, just under the
        // dash.
        int dimension = (int) (viewHeight - CommonUtils.dip2px(getContext(), 33) + 3);
        // Half a unit above the bar bottom; it is both the top of the grey stub for empty days and
        // the tip of the indicator triangle.
        float bottomY = (float) (dimension - valueScale * 0.5);
        // drawIndicator runs after this method and reads this value. Until the first draw with
        // data, the value from onLayout is used.
        indicatorTop = bottomY;


        // The stroke is given in dp, so zooming thins the bars on every screen density.
        barPaint.setStrokeWidth(CommonUtils.dip2px(getContext(), barStrokeWidth));

        if (data != null && data.size() > 0) {
            //相对选中项的偏移下标
            int itemIndex = 0;
            // Each pass draws the column itemIndex places right of the selected one and the one
            // itemIndex places left. At itemIndex 0 both branches draw the selected item at the
            // same x. i only limits the number of passes, to about viewWidth*4 over twice the
            // pixel spacing.
            for (int i = 0; i < viewWidth * 4; i += itemSpacing * 2 * density) {
                //中间界线
                int middleX = viewWidth / 2;
                // Columns shift by the part of the drag not yet turned into an index step, so
                // motion looks smooth between steps. Worked example, with width 1080, density 3,
                // spacing 55, dragOffset 30 and itemIndex 2: x = 540 - 30 + 330 = 840.
                float itemRightX =
                        (middleX - dragOffset) + itemSpacing * (float) itemIndex * density;
                //右边的
                if (itemRightX + getPaddingRight() < viewWidth) {
                    // Stops at the end of the list; selectedIndex is already an int, so the
                    // rounding has no effect.
                    if (Math.round(selectedIndex) + itemIndex < data.size()) {
                        float clearHead = data.get(selectedIndex + itemIndex).getClearHead();
                        // Segments stack upward from dimension: clear-head at the bottom, shallow
                        // sleep above it and deep sleep on top, each value times valueScale pixels
                        // tall.
                        float clearHeadStartY = dimension - valueScale * clearHead;
                        float shallowSleep = data.get(selectedIndex + itemIndex).getShallowSleep();
                        float shallowSleepStartY = clearHeadStartY - valueScale * shallowSleep;
                        float sleep = data.get(selectedIndex + itemIndex).getDeepSleep();
                        float sleepStartY = shallowSleepStartY - valueScale * sleep;
                        // A zero value draws no segment, so missing parts leave no stroke cap
                        // behind.
                        if (clearHead != 0.0f) {
                            barPaint.setColor(getResources().getColor(R.color.color_sober_seelp_line));
                            canvas.drawLine(itemRightX, clearHeadStartY, itemRightX, dimension, barPaint);
                        }
                        if (shallowSleep != 0.0f) {
                            barPaint.setColor(getResources().getColor(R.color.color_shallow_seelp_line));
                            canvas.drawLine(itemRightX, shallowSleepStartY, itemRightX, clearHeadStartY, barPaint);
                        }
                        if (sleep != 0.0f) {
                            barPaint.setColor(getResources().getColor(R.color.color_depth_seelp_line));
                            canvas.drawLine(itemRightX, sleepStartY, itemRightX, shallowSleepStartY, barPaint);
                        }

                        // A day with all three values at zero still shows a grey stub half a unit
                        // tall, so the day stays visible.
                        if (clearHead == 0.0f && shallowSleep == 0.0f && sleep == 0.0f) {
                            barPaint.setColor(Color.parseColor("#BCBCBC"));
                            canvas.drawLine(itemRightX, bottomY, itemRightX, dimension, barPaint);
                        }

                        int selectedIndex2 = selectedIndex + itemIndex;
                        // The last item is labelled "今天" instead of its date, moved left by textW
                        // - 5 so the wider text stays centred on its column.
                        if (selectedIndex2 != data.size() - 1) {
                            textW = Layout.getDesiredWidth("18", textPaint);
                            selectedDate = String.valueOf(data.get(selectedIndex + itemIndex).getDate());
                            if (showAllLabels) {
                                canvas.drawText(selectedDate, itemRightX - textW / 2, this.viewHeight - textW / 2, textPaint);
                            } else if ((selectedIndex2) % 4 == 0) {
                                canvas.drawText(selectedDate, itemRightX - textW / 2, this.viewHeight - textW / 2, textPaint);
                            }
                        } else {
                            selectedDate = "今天";
                            if (showAllLabels) {
                                canvas.drawText(selectedDate, itemRightX - textW + 5, this.viewHeight - textW / 2, textPaint);
                            } else if (data.size() % 4 != 2) {
                                canvas.drawText(selectedDate, itemRightX - textW + 5, this.viewHeight - textW / 2, textPaint);
                            }
                        }

                    }
                }
                //左边的
                float itemLeftX =
                        (middleX - dragOffset) - itemSpacing * (float) itemIndex * density;
                // Columns up to 20px left of the left padding are still drawn, so they can show
                // partly at the edge.
                if (itemLeftX > getPaddingLeft() - 20) {
                    // Checks both ends of the list, because selectedIndex - itemIndex goes below
                    // zero once the left edge passes the first item.
                    if (Math.round(selectedIndex) - itemIndex >= 0 &&
                            selectedIndex - itemIndex < data.size()) {
                        float clearHead = data.get(selectedIndex - itemIndex).getClearHead();
                        float clearHeadStartY = dimension - valueScale * clearHead;
                        float shallowSleep = data.get(selectedIndex - itemIndex).getShallowSleep();
                        float shallowSleepStartY = clearHeadStartY - valueScale * shallowSleep;
                        float sleep = data.get(selectedIndex - itemIndex).getDeepSleep();
                        float sleepStartY = shallowSleepStartY - valueScale * sleep;

                        // selectedDate is shared with notifySelectionChanged; here it only carries
                        // the label text for this column.
                        if (selectedIndex - itemIndex != data.size() - 1) {
                            textW = Layout.getDesiredWidth("18", textPaint);
                            selectedDate = String.valueOf(data.get(selectedIndex - itemIndex).getDate());
                        } else {
                            selectedDate = "今天";
                        }

                        if (clearHead != 0.0f) {
                            barPaint.setColor(getResources().getColor(R.color.color_sober_seelp_line));
                            canvas.drawLine(itemLeftX, clearHeadStartY, itemLeftX, dimension, barPaint);
                        }
                        if (shallowSleep != 0.0f) {
                            barPaint.setColor(getResources().getColor(R.color.color_shallow_seelp_line));
                            canvas.drawLine(itemLeftX, shallowSleepStartY, itemLeftX, clearHeadStartY, barPaint);
                        }
                        if (sleep != 0.0f) {
                            barPaint.setColor(getResources().getColor(R.color.color_depth_seelp_line));
                            canvas.drawLine(itemLeftX, sleepStartY, itemLeftX, shallowSleepStartY, barPaint);
                        }
                        if (clearHead == 0.0f && shallowSleep == 0.0f && sleep == 0.0f) {
                            barPaint.setColor(Color.parseColor("#BCBCBC"));
                            canvas.drawLine(itemLeftX, bottomY, itemLeftX, dimension, barPaint);
                        }
                        if (selectedIndex - itemIndex != data.size() - 1) {
                            if (showAllLabels) {
                                canvas.drawText(selectedDate, itemLeftX - textW / 2, this.viewHeight - textW / 2, textPaint);
                            } else if ((selectedIndex - itemIndex) % 4 == 0) {
                                canvas.drawText(selectedDate, itemLeftX - textW / 2, this.viewHeight - textW / 2, textPaint);
                            }
                        } else {
                            if (showAllLabels) {
                                canvas.drawText(selectedDate, itemLeftX - textW + 5, this.viewHeight - textW / 2, textPaint);
                            } else if (data.size() % 4 != 2) {
                                canvas.drawText(selectedDate, itemLeftX - textW + 5, this.viewHeight - textW / 2, textPaint);
                            }
                        }
                    }
                }
                // The next pass moves one spacing further out on both sides.
                itemIndex++;
            }
        }


        // The label is set 5dp in from the right edge and 20px above the dashed line, which is 8
        // valueScale units above the bar bottom.
        String targetTxt2 = "8小时";
        float txt2X = labelPaint.measureText(targetTxt2);
        float showWidth = viewWidth - txt2X - CommonUtils.dip2px(getContext(), 5);
        canvas.drawText(targetTxt2, showWidth, roundToInt((viewHeight - CommonUtils.dip2px(getContext(), 33)) / 2) - 20, labelPaint);

        canvas.restore();
    }

    /**
     * 绘制中间划过的线
     *
     * @param canvas
     */
    private void drawIndicator(Canvas canvas) {
        canvas.save();
        // With an empty, non-null list, drawColumns is skipped, so the date band is drawn here
        // instead.
        if (data != null && data.size() == 0) {
            //每个日期的宽度
            float textW = Layout.getDesiredWidth("18", textPaint);
            //绘制日期背景
            canvas.drawRect(0, viewHeight - textW * 2, viewWidth, viewHeight, backgroundPaint);
        }

        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setColor(getResources().getColor(R.color.color_bbt_line_indicate));
        indicatorPaint.setStrokeWidth(CommonUtils.dip2px(getContext(), 5));
        // A 5dp line spans the full width, 30dp above the bottom.
        canvas.drawLine(0, this.viewHeight - CommonUtils.dip2px(getContext(), 30), viewWidth, this.viewHeight - CommonUtils.dip2px(getContext(), 30), indicatorPaint);
        //中间的
        indicatorPaint.setStrokeWidth(CommonUtils.dip2px(getContext(), barWidth + 1));
        // The centre band is barWidth + 1 dp wide, so it stays a little wider than the bars as
        // zoom changes. Alpha 124 of 255 keeps the selected column visible through it.
        indicatorPaint.setColor(getResources().getColor(R.color.color_bbt_line_selected));
        indicatorPaint.setAlpha(124);
        canvas.drawLine(viewWidth / 2, 0, viewWidth / 2, this.viewHeight - CommonUtils.dip2px(getContext(), 32) - 1, indicatorPaint);//绘制直线
        //一个三角号
        indicatorPaint.setColor(getResources().getColor(R.color.color_bbt_line_indicate));
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setStrokeWidth(CommonUtils.dip2px(getContext(), 1));
        indicatorPath.reset();
        // The triangle's tip is at indicatorTop and its 10dp base is on the bar-bottom line, so it
        // points up toward the selected column.
        indicatorPath.moveTo(viewWidth / 2, indicatorTop);
        indicatorPath.lineTo(viewWidth / 2 + dpToPx(5), (int) (this.viewHeight - CommonUtils.dip2px(getContext(), 33) + 3));
        indicatorPath.lineTo(viewWidth / 2 - dpToPx(5), (int) (this.viewHeight - CommonUtils.dip2px(getContext(), 33) + 3));
        indicatorPath.close();
        canvas.drawPath(indicatorPath, indicatorPaint);

        canvas.restore();
    }

    /**
     * Last finger x during a drag, or last scroller x during a fling. snapToNearest sets it to 0
     * because flings start at x 0.
     */
    private int lastX;
    /**
     * Pixels moved but not yet turned into index steps. A positive value means the finger moved
     * left, toward later items, and columns are drawn that far to the left.
     */
    private int dragOffset;
    private int minFlingVelocity;
    private Scroller scroller;
    /**
     * Index of the item under the centre highlight.
     */
    private int selectedIndex;
    /**
     * Set only by setData with a non-empty list; scrollByOffset and snapToNearest clamp
     * selectedIndex to it.
     */
    private int itemCount;
    /**
     * Created on the first touch and then reused for every later gesture.
     */
    private VelocityTracker velocityTracker;

    /**
     * 柱体高度的单位像素值
     */
    private float valueScale;
    //选中日期的y轴坐标
    private float indicatorTop;

    /**
     * Selects the last item, or the first item whose dayString equals changeDate, then clears the
     * drag state and reports the selection. A null or empty list leaves selectedIndex and
     * itemCount at their earlier values.
     */
    public void setData(List<SeelpInfo> data, String changeDate) {
        this.data = data;
        if (data != null && data.size() > 0) {
            selectedIndex = data.size() - 1;
            itemCount = data.size();
            if (!TextUtils.isEmpty(changeDate)) {
                for (int i = 0; i < data.size(); i++) {
                    if (changeDate.equals(data.get(i).dayString)) {
                        selectedIndex = i;
                        break;
                    }
                }
            }

        }
        invalidate();
        lastX = 0;
        dragOffset = 0;
        notifySelectionChanged();
    }

    //惯性滑动
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            if (scroller.getCurrX() == scroller.getFinalX()) {
                // over
                snapToNearest();
            } else {
                int currX = scroller.getCurrX();
                dragOffset += (lastX - currX);
                scrollByOffset();

                lastX = currX;
            }
        }
    }

    private void scrollByOffset() {
        // move selected index
        int offset = (int) (dragOffset / (itemSpacing * density));
        if (Math.abs(offset) > 0) {
            selectedIndex += offset;
            //移动之后右边剩余的
            dragOffset -= offset * itemSpacing * density;
            // Moves out of range clamp to the first or last item and stop the fling. A value equal
            // to itemCount counts as out of range.
            if (selectedIndex <= 0 || selectedIndex >= itemCount) {
                if (selectedIndex <= 0) {
                    selectedIndex = 0;
                } else {
                    selectedIndex = itemCount - 1;
                }
                dragOffset = 0;
                // Stopping the fling here keeps it from pushing further past the end of the list.
                scroller.forceFinished(true);
            }
            notifySelectionChanged();
        }
        // Redraws after 60ms, so the columns follow any leftover dragOffset.
        postInvalidateDelayed(60);
    }

    /**
     * Settles on the closest item at the end of a drag or fling and clears the leftover offset.
     */
    private void snapToNearest() {
        // adjust select index to int
        int offset = Math.round(dragOffset / (itemSpacing * density));
        selectedIndex += offset;
        if (selectedIndex <= 0) {
            selectedIndex = 0;
        }
        if (selectedIndex > itemCount - 1) {
            selectedIndex = itemCount - 1;
        }
        lastX = 0;
        dragOffset = 0;
        notifySelectionChanged();
        postInvalidateDelayed(60);
    }

    /**
     * The fling starts at x 0 with no bounds; limits come only from the clamping in
     * scrollByOffset.
     */
    private void startFling(MotionEvent event) {
        // 1000 gives the velocity in pixels per second, the same unit as minFlingVelocity.
        velocityTracker.computeCurrentVelocity(1000);
        float xVelocity = velocityTracker.getXVelocity();
        if (Math.abs(xVelocity) > minFlingVelocity) {
            scroller.fling(0, 0, (int) xVelocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        }
    }

    /**
     * Stores the size every draw step uses.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        viewWidth = getWidth();
        viewHeight = getHeight();
        //指示三角的初始顶点高度
        this.indicatorTop = (this.viewHeight - CommonUtils.dip2px(getContext(), 33) + 3) - 26;

        super.onLayout(changed, left, top, right, bottom);
    }

    private OnDaySelectedListener listener;
    private String selectedDate;

    //下标改变监听
    private void notifySelectionChanged() {
        // Without a listener, nothing happens here, and selectedDate is not updated either.
        if (listener != null) {
            if (data != null && data.size() > 0) {
                // If selectedIndex is ever one past the end, the item before it is reported.
                if (selectedIndex > data.size() - 1) {
                    selectedDate = data.get(selectedIndex - 1).getDate();
                    listener.onDaySelected(selectedIndex - 1);
                } else {

                    selectedDate = data.get(selectedIndex).getDate();
                    listener.onDaySelected(selectedIndex);
                }
            }
        }
    }

    /**
     * 一定要四舍五入
     *
     * @param value
     * @return
     */
    private int roundToInt(float value) {
        return Math.round(value);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();

        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        int offset;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Catching a moving fling freezes it where it is.
                scroller.forceFinished(true);
                lastX = x;
                dragOffset = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left gives a positive offset, which moves toward later items.
                offset = (lastX - x);
                dragOffset += offset;
                scrollByOffset();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // snapToNearest resets lastX to 0 before the fling starts from x 0, so
                // computeScroll measures the fling from the right start point.
                snapToNearest();
                startFling(event);
                // Returning here skips the lastX update below, so lastX stays at the 0 set by
                // snapToNearest.
                return false;
        }
        lastX = x;
        return true;
    }

    private int dpToPx(int value) {
        return CommonUtils.dip2px(getContext(), value);
    }

    public interface OnDaySelectedListener {
        /**
         * position is an index into the list last passed to setData.
         */
        void onDaySelected(int position);
    }

    public void setOnDaySelectedListener(OnDaySelectedListener l) {
        listener = l;
    }
}
