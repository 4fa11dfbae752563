/*
 * Start page of the depression self-rating. It sets the screen title and, once data loading
 * begins, makes the start button push a fresh SelfRatingQuestionFragment.
 */
package com.wellarix.smartpregnancy.activity.tools.selfrating;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.fragment.StreamingBaseFragment;

/**
 * 自评首页Fragment
 */
public class SelfRatingHomeFragment extends StreamingBaseFragment {

    private TextView startButton;

    public static SelfRatingHomeFragment newInstance() {
        return new SelfRatingHomeFragment();
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        activity.titleText.setText("产后抑郁自评");
        startButton = (TextView) view.findViewById(R.id.btn_start);
    }

    @Override
    public void loadData() {
        super.loadData();
        // The listener is attached here instead of in setListeners, so startButton must already be
        // bound by initView.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerFragment(SelfRatingQuestionFragment.newInstance());
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_self_rating_depression_home;
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void prepareData() {

    }
}
