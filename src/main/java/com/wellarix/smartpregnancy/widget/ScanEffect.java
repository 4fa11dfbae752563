package com.wellarix.smartpregnancy.widget;

import android.animation.ValueAnimator;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

/**
 * A "scanning" shine over a TextView's text: a bright band sweeps from left to right over and
 * over. create(view).configure() sets it up with the text's own colour; toggle() starts the sweep
 * when it is stopped and stops it (restoring the plain text) when it runs.
 */
public class ScanEffect {

    private static final long DURATION = 1500;

    private final TextView textView;
    private int baseColor;
    private int shineColor;
    private LinearGradient gradient;
    private final Matrix matrix = new Matrix();
    private ValueAnimator animator;

    private ScanEffect(TextView textView) {
        this.textView = textView;
    }

    public static ScanEffect create(TextView textView) {
        return new ScanEffect(textView);
    }

    /**
     * Takes the base colour from the text and uses white for the shine.
     */
    public ScanEffect configure() {
        baseColor = textView.getCurrentTextColor();
        shineColor = 0xffffffff;
        if (baseColor == shineColor) {
            // White text: the band is a dimmed white so it still shows.
            baseColor = 0x99ffffff;
        }
        return this;
    }

    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    public ScanEffect toggle() {
        if (isRunning()) {
            stop();
        } else {
            start();
        }
        return this;
    }

    private void start() {
        if (baseColor == 0 && shineColor == 0) {
            configure();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyShine((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void stop() {
        animator.cancel();
        animator = null;
        textView.getPaint().setShader(null);
        textView.invalidate();
    }

    /**
     * The band is as wide as the view and travels from one width left of the text to one width
     * right of it, so each pass starts and ends with plain text.
     */
    private void applyShine(float fraction) {
        int width = textView.getWidth();
        if (width <= 0) {
            return;
        }
        if (gradient == null) {
            gradient = new LinearGradient(-width, 0, 0, 0,
                    new int[]{baseColor, shineColor, baseColor}, new float[]{0f, 0.5f, 1f},
                    Shader.TileMode.CLAMP);
        }
        matrix.setTranslate(2f * width * fraction, 0);
        gradient.setLocalMatrix(matrix);
        textView.getPaint().setShader(gradient);
        textView.invalidate();
    }
}
