package com.wellarix.smartpregnancy.widget.transformer;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Zoom-out page change: pages leaving the centre shrink a little and fade, and move back towards
 * the middle so the gap between them stays small.
 */
public class PageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        int pageHeight = page.getHeight();
        if (position < -1 || position > 1) {
            // Off screen on either side.
            page.setAlpha(0f);
        } else {
            float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float verticalMargin = pageHeight * (1 - scale) / 2;
            float horizontalMargin = pageWidth * (1 - scale) / 2;
            if (position < 0) {
                page.setTranslationX(horizontalMargin - verticalMargin / 2);
            } else {
                page.setTranslationX(-horizontalMargin + verticalMargin / 2);
            }
            page.setScaleX(scale);
            page.setScaleY(scale);
            page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        }
    }
}
