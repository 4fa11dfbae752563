/*
 * Inflates a row layout into this LinearLayout and sets its name text from the first attribute of
 * the CommenItemView styleable.
 */
package com.wellarix.smartpregnancy.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellarix.smartpregnancy.R;

// 自定义的通用条目视图，名称取自第一个样式属性
public class CommenItemView extends LinearLayout {
    private TextView nameView;
    private RelativeLayout rootLayout;

    /**
     * Only the two-argument constructor inflates the layout; with this one or the three-argument
     * one, nameView and rootLayout stay null.
     */
    public CommenItemView(Context context) {
        super(context);
    }


    public CommenItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View rootView = inflate(getContext(), R.layout.view_commen_item, this);
        rootLayout = rootView.findViewById(R.id.rl);
        nameView = rootView.findViewById(R.id.tv_name);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CommenItemView);
        // Index 0 is the first attribute in the styleable. If it is not set, getString returns
        // null and the text is shown empty.
        nameView.setText(typedArray.getString(0));
        typedArray.recycle();
    }

    public CommenItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
