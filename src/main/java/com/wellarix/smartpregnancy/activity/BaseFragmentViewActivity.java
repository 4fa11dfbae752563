/*
 * Builds a shared screen of a title bar over a content area for fragment-based activities.
 * onCreate sets the common layout, tints the status bar, looks up the title views and routes their
 * clicks to onClick, which calls onLeftClick or onRightClick. Subclasses add their own views to
 * contentLayout with inflateContent or addContentView, so they must call super.onCreate first. The
 * left button runs the onBeforeExit hook and then finishes the activity through AppActivityStack.
 */
package com.wellarix.smartpregnancy.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.utils.AppActivityStack;
import com.wellarix.smartpregnancy.utils.StatusBarUtil;

public class BaseFragmentViewActivity extends BaseFragmentActivity {

    public Button backButton;
    public TextView titleText;
    public ImageButton rightButton;
    public LinearLayout contentLayout;
    public LinearLayout rightLayout;

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_base_title_left:
                onLeftClick();
                break;
            case R.id.btn_base_title_rigth:
            // The right button and its surrounding layout both lead to onRightClick, so a tap
            // anywhere in that layout works.
            case R.id.ll_base_title_rigth:
                onRightClick();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_view_layout);
        StatusBarUtil.setColor(this, Color.parseColor("#ff94a3"), 0);
        backButton = (Button) findViewById(R.id.btn_base_title_left);
        titleText = (TextView) findViewById(R.id.tv_base_title_content);
        rightButton = (ImageButton) findViewById(R.id.btn_base_title_rigth);
        contentLayout = (LinearLayout) findViewById(R.id.ll_root_content);
        rightLayout = (LinearLayout) findViewById(R.id.ll_base_title_rigth);
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
    }

    /**
     * Empty by default; subclasses override it to give the right button an action.
     */
    public void onRightClick() {
    }

    public void onLeftClick() {
        onBeforeExit();
        AppActivityStack.getInstance().finishActivity(this);
    }

    /**
     * Inflates the layout into contentLayout, so it sits under the title bar. contentLayout is
     * only set in onCreate, so calling this earlier fails.
     */
    protected void inflateContent(int layoutId) {
        inflater.inflate(layoutId, contentLayout);
    }

    protected void addContentView(View view) {
        // A null view is ignored instead of being added.
        if (view != null) {
            contentLayout.addView(view);
        }
    }

    // Hook run before the activity is closed from the title bar
    public void onBeforeExit() {

    }
}
