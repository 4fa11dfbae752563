/*
 * Helpers that start view animations from code. Each builds an Animation or AnimationSet, sets
 * durations and repeat counts, and starts it on the given view at once. The create methods return
 * unstarted animations that the show and hide helpers combine. Only fadeOutAndHide changes
 * visibility after the animation, and showWithSlideFadeIn makes the view visible before animating
 * it.
 */
package com.wellarix.smartpregnancy.bbt;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

public class ViewAnimations {
    public static void fadeOutAndHide(final View view) {
        // With false, each child keeps its own interpolator instead of sharing the set's.
        AnimationSet set = new AnimationSet(false);
        Animation animation = createSlideUpOutAnimation(1000, 0);
        set.addAnimation(animation);

        animation = createFadeOutAnimation(1000, 0);
        set.addAnimation(animation);
        view.startAnimation(set);

        // The delay matches the 1000 ms animation. Without fillAfter, the view would snap back
        // into place when the animation ends, so it is hidden at that moment.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
            }
        }, 1000);
    }

    public static void slideInFadeIn(View view) {
        AnimationSet animation = new AnimationSet(false);

        // The view starts one view height below its position and slides up into place, while alpha
        // goes from 0.5 to 1 over 500 ms.
        TranslateAnimation translateAnima = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        translateAnima.setDuration(500);
        translateAnima.setRepeatCount(0);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
        alphaAnimation.setDuration(500);
        alphaAnimation.setRepeatCount(0);

        animation.addAnimation(translateAnima);
        animation.addAnimation(alphaAnimation);

        view.startAnimation(animation);
    }

    public static void showWithSlideFadeIn(View view) {
        // The view is made visible first, because a view that is not visible does not draw its
        // animation.
        view.setVisibility(View.VISIBLE);
        AnimationSet set = new AnimationSet(false);

        Animation animation = createSlideInAnimation(1000, 0);
        set.addAnimation(animation);

        animation = createFadeInAnimation(1000, 0);
        set.addAnimation(animation);

        view.startAnimation(set);
    }

    /**
     * The offset argument is used as the repeat count, as in every create method here, so 0 plays
     * the animation once.
     */
    public static Animation createFadeOutAnimation(long duration, int offset) {
        Animation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(duration);
        animation.setRepeatCount(offset);
        return animation;
    }

    public static Animation createFadeInAnimation(long duration, int offset) {
        Animation animation = new AlphaAnimation(0f,1f);
        animation.setDuration(duration);
        animation.setRepeatCount(offset);
        return animation;
    }

    /**
     * Moves the view up by its own height, so it ends fully above its laid-out position.
     */
    public static Animation createSlideUpOutAnimation(long duration, int offset) {
        Animation animation;
        animation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1f);
        animation.setDuration(duration);
        animation.setRepeatCount(offset);
        return animation;
    }

    /**
     * The view starts one view height above its position and moves down into place.
     */
    public static Animation createSlideInAnimation(long duration, int offset) {
        Animation animation;
        animation= new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(duration);
        animation.setRepeatCount(offset);
        return animation;
    }

    public static void playFrameAnimation(ImageView imageView, int drawableResId) {
        // The resource must be a frame-animation drawable, or the cast below throws
        // ClassCastException.
        imageView.setBackgroundResource(drawableResId);
        AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getBackground();
        frameAnimation.start();
    }

    public static void rotateForever(ImageView imageView) {
        // Turns counterclockwise, from 0 to -360 degrees, around the view's centre every 700 ms.
        // The linear interpolator keeps the speed constant across loops, and the rotation repeats
        // until the animation is cleared.
        final RotateAnimation anima = new RotateAnimation(0f, -360f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        anima.setDuration(700);
        anima.setRepeatCount(Animation.INFINITE);
        anima.setFillAfter(true);
        anima.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(anima);
    }

    public static void scaleIn(View view) {
        // Grows the view from 30% to full size over 500 ms with the pivot at its bottom-right
        // corner, so it seems to expand up and to the left.
        final ScaleAnimation anima = new ScaleAnimation(0.3f, 1.0f, 0.3f, 1.0f,
                ScaleAnimation.RELATIVE_TO_SELF, 1.0f,
                ScaleAnimation.RELATIVE_TO_SELF, 1.0f);
        anima.setDuration(500);
        anima.setRepeatCount(0);

        view.startAnimation(anima);
    }

}
