/*
 * Draws a divider under each child a RecyclerView currently has laid out, and reserves the same
 * height below every item so the line never covers the next row. The drawable is read once, at
 * construction. onDraw and getItemOffsets both take their size from dividerHeight, so the drawn
 * line and the reserved gap always match.
 */
package com.wellarix.smartpregnancy.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Horizontal divider below every row of a vertical RecyclerView. It uses the theme's
 * android:listDivider and falls back to a 1px light grey line when the theme has none.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * One-entry attribute list, so the theme's divider is read at index 0 below.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable divider;

    public DividerItemDecoration(Context context) {
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        // The TypedArray is recycled once the drawable has been taken from it.
        a.recycle();
        if (divider == null) {
            divider = new ColorDrawable(Color.parseColor("#e5e5e5"));
        }
    }

    /**
     * A ColorDrawable reports no intrinsic height (-1), so the fallback line comes out 1px tall.
     */
    private int dividerHeight() {
        int height = divider.getIntrinsicHeight();
        return height > 0 ? height : 1;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The line spans the list's width inside its left and right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts just below the child's bottom margin. translationY is added so the line
            // follows rows while they animate.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            int bottom = top + dividerHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom is offset, so every item, including the last, has room for one line.
        outRect.set(0, 0, 0, dividerHeight());
    }
}
