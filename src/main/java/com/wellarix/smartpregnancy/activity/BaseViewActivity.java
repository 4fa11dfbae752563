/*
 * Provides the same title bar and content area shell as the fragment variant, but over
 * BaseActivity. onCreate sets the common layout, colours the title bar and status bar, and sends
 * clicks on the title buttons to onLeftClick or onRightClick. Subclasses call super.onCreate
 * before they touch titleText, rightButton or inflateContent, because those fields are filled
 * there. It also offers a title setter that can be called from any thread, and loading dialog
 * helpers built on DialogHelper.
 */
package com.wellarix.smartpregnancy.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.utils.AppActivityStack;
import com.wellarix.smartpregnancy.utils.StatusBarUtil;
import com.wellarix.smartpregnancy.widget.DialogHelper;

public class BaseViewActivity extends BaseActivity {

    protected LinearLayout titleLayout;
    protected Button leftButton;
    protected TextView titleText;
    protected ImageButton rightButton;
    protected LinearLayout rightLayout;
    /**
     * Private, so subclasses reach the content area only through inflateContent and
     * addContentView.
     */
    private LinearLayout contentLayout;

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.btn_base_title_left:
                onLeftClick();
                break;
            case R.id.btn_base_title_rigth:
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
        titleLayout = (LinearLayout) findViewById(R.id.ll_base_title);
        leftButton = (Button) findViewById(R.id.btn_base_title_left);
        titleText = (TextView) findViewById(R.id.tv_base_title_content);
        rightButton = (ImageButton) findViewById(R.id.btn_base_title_rigth);
        rightLayout = (LinearLayout) findViewById(R.id.ll_base_title_rigth);
        contentLayout = (LinearLayout) findViewById(R.id.ll_root_content);

        // The title bar and the status bar below are given the same colour.
        titleLayout.setBackgroundColor(Color.parseColor("#FF94A3"));
        StatusBarUtil.setColor(this, Color.parseColor("#FF94A3"), 40);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
    }

    protected void onRightClick() {
    }

    /**
     * Runs onBeforeExit before finishing. A subclass that overrides this without calling super
     * skips the hook, as CalendarEditActivity does.
     */
    protected void onLeftClick() {
        onBeforeExit();
        AppActivityStack.getInstance().finishActivity(this);
    }

    /**
     * Sets the text directly when called on the main thread. From any other thread it posts the
     * change with runOnUiThread, because Android views may only be changed on the main thread.
     * title is final so the Runnable can capture it.
     */
    public void setTitleText(final String title) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            titleText.setText(title);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    titleText.setText(title);
                }
            });
        }
    }

    protected void inflateContent(int layoutId) {
        layoutInflater.inflate(layoutId, contentLayout);
    }

    protected void addContentView(View view) {
        if (view != null) {
            contentLayout.addView(view);
        }
    }

    public void showLoading() {
        // Shows the shared loading dialog through DialogHelper's timeout variant. dismissLoading
        // closes it through the same helper.
        DialogHelper.showLoadingWithTimeout(this, "请稍等", R.drawable.loading_dialog);
    }

    public void dismissLoading() {
        DialogHelper.dismissLoadingDialog();
    }

    // Hook run before the activity is closed from the title bar
    protected void onBeforeExit() {

    }
}
