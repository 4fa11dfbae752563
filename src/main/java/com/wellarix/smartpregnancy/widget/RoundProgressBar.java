/*
 * Draws a circular gauge made of a ring, a white centre disc, a progress arc or wedge, a fixed
 * title, a centre bitmap, and a percentage (or an "X") near the bottom. The constructor reads
 * colours, sizes, max and style from styled attributes. setProgress clamps the value and starts
 * ProgressAnimation, whose frames raise animatedProgress from 0 to progress and post redraws.
 * onDraw reads animatedProgress rather than progress for both the arc and the percentage, so the
 * display trails the stored value until the animation ends.
 */
package com.wellarix.smartpregnancy.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.wellarix.smartpregnancy.R;

/**
 * 功能描述 : 自定义根据数据改变进度的圆形进度条
 */

public class RoundProgressBar extends View {

    /**
     * A single Paint is reused for every shape in onDraw and reconfigured before each one, so any
     * step that skips an attribute inherits the value left by the previous step.
     */
    private Paint paint;
    private int ringColor;
    private float strokeWidth;                 // 进度条宽度
    private int max;                           // 总进度
    private int progressColor;
    private int progress;                      // 当前进度
    private boolean textIsDisplayable;         // 是否显示中间的百分比进度值
    private int style;
    private Bitmap centerBitmap;
    private int textColor;
    private float textSize;
    private int animatedProgress;              // 动画中的进度

    private int titleColor;
    private float titleSize;

    private ProgressAnimation animation;

    public static final int STYLE_STROKE = 0;  // 空心
    public static final int STYLE_FILL = 1;  // 实心

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint = new Paint();

        // Bitmap 初始化
        centerBitmap = BitmapFactory.decodeResource(context.getResources(),R.drawable.icon_wellarix);

        // Attributes are read by numeric index into the R.styleable.R array, and each falls back
        // to the default shown when absent. recycle() must follow the last read.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.R);
        ringColor = mTypedArray.getColor(3, Color.RED);
        progressColor = mTypedArray.getColor(4, Color.GREEN);
        textColor = mTypedArray.getColor(7, Color.GREEN);
        textSize = mTypedArray.getDimension(9, 15);

        titleColor = mTypedArray.getColor(0, Color.GREEN);
        titleSize = mTypedArray.getDimension(1,15);

        strokeWidth = mTypedArray.getDimension(5, 5);
        max = mTypedArray.getInteger(2, 100);
        textIsDisplayable = mTypedArray.getBoolean(8, true);
        style = mTypedArray.getInt(6, 0);
        mTypedArray.recycle();
        animatedProgress = 0;
        animation = new ProgressAnimation();
        animation.setDuration(1500);
    }

    public int getRingColor() {
        return ringColor;
    }

    public int getProgressColor() {
        return progressColor;
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized int getProgress() {
        return progress;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public boolean isTextIsDisplayable() {
        return textIsDisplayable;
    }

    /**
     * Neither this setter nor the other colour, size and width setters requests a redraw; only
     * setTextIsDisplayable does. The new value appears at the next draw, such as a frame of the
     * next setProgress animation.
     */
    public void setRingColor(int ringColor) {
        this.ringColor = ringColor;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    /**
     * Zero is accepted. Progress that is already stored is not re-clamped, so a lower max only
     * bounds values passed to later setProgress calls.
     */
    public synchronized void setMax(int max) {
        if (max < 0) {
            throw new IllegalArgumentException("max not less than 0");
        }
        this.max = max;
    }

    /**
     * 设置进度，此为线程安全控件，由于考虑多线的问题，增加同步操作
     * 进度变化通过动画刷新界面
     */
    public synchronized void setProgress(int progress) {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        // Values above max are stored as max: with max 100, progress 130 becomes 100. The
        // animation then restarts from 0, so each call sweeps the arc up from empty rather than
        // from the previous value.
        this.progress = progress > max ? max : progress;
        animation.setDuration(800);
        startAnimation(animation);
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        /**
         * 画最外层的大圆环
         */
        int centre = getWidth() / 2;
        // Both centre coordinates use half the width, and the ring sits just inside it. For width
        // 200 and stroke 10, centre is 100 and radius 95, so the stroke spans 90 to 100.
        int radius = (int) (centre - strokeWidth / 2);
        paint.setColor(ringColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        // 画出圆环
        canvas.drawCircle(centre, centre, radius, paint);

        /**
         * 画中心颜色
         */
        // 画中心的底色
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
        // In that example the radius here is 90, the ring's inner edge, so the white disc fills
        // the inside without covering the ring.
        canvas.drawCircle(centre, centre, radius - strokeWidth / 2, paint);

        /**
         * 画进度百分比
         */
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(progressColor);
        RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
        // A style other than the two constants draws no arc. STYLE_STROKE draws an open arc
        // starting at 270 degrees (top). STYLE_FILL draws a wedge through the centre starting at 0
        // degrees (right), and skips it while progress is 0.
        switch (style) {
            case STYLE_STROKE: {
                paint.setStyle(Paint.Style.STROKE);
                // The sweep uses integer arithmetic: animatedProgress 45 of max 100 gives 16200 /
                // 100 = 162 degrees. When max is 0, the sweep is 0 instead of a division by zero.
                canvas.drawArc(oval, 270, max == 0 ? 0 : 360 * animatedProgress / max, false, paint); // 根据进度画圆弧
                break;
            }
            case STYLE_FILL: {
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                if (progress != 0)
                    canvas.drawArc(oval, 0, max == 0 ? 0 : 360 * animatedProgress / max, true, paint);  // 根据进度画圆弧
                break;
            }
        }

        paint.setStrokeWidth(0);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(titleColor);
        paint.setTextSize(titleSize);
        String title = "电量";
        canvas.drawText(title,centre - (paint.measureText(title)/2),textSize + strokeWidth + 25.0f,paint);

        canvas.save();
        canvas.drawBitmap(centerBitmap,centre - centerBitmap.getWidth()/2,centre - centerBitmap.getHeight()/2,paint);
        canvas.restore();

        if (textIsDisplayable) {
            paint.setStrokeWidth(0);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            // Float division truncated toward zero, so 45 of 100 gives 45. With max 0, progress is
            // clamped to 0, so this evaluates 0f/0f, which is NaN, and the int cast turns NaN into
            // 0.
            int percent = (int) (((float) (animatedProgress) / (float) (max)) * 100);  // 中间的进度百分比
            float textWidth = paint.measureText(percent + "%");   // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间
            // The baseline is measured up from the view's bottom (twice the centre), which places
            // the text inside the lower part of the ring.
            canvas.drawText(percent + "%", centre - textWidth / 2, (centre) * 2 - textSize / 2 - strokeWidth - 15, paint); // 画出进度百分比
        }else{
            paint.setStrokeWidth(0);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            float textWidth = paint.measureText("X");   // 测量字体宽度，我们需要根据字体的宽度设置在圆环中间
            canvas.drawText("X", centre - textWidth / 2, (centre) * 2 - textWidth / 2 - strokeWidth - 15, paint);
        }
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTextIsDisplayable(boolean textIsDisplayable) {
        this.textIsDisplayable = textIsDisplayable;
        postInvalidate();
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public class ProgressAnimation extends Animation {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // The final frame assigns the exact progress, because truncating progress * time can
            // fall short: 7 * 0.99 = 6.93 becomes 6.
            if (interpolatedTime < 1.0f) {
                animatedProgress = (int) (progress * interpolatedTime);
            } else {
                animatedProgress = progress;
            }
            postInvalidate();
        }

    }
}
