/*
 * Shows the score of the self-rating. newInstance packs the answer string and the sum into
 * arguments; setListeners reads them, picks one of three bands and formats the result with that
 * band's range text and suggestion. While this page is shown, the back key on the root view, the
 * activity back listener and any click all call exitSurvey. exitSurvey calls stopStreaming and
 * clears the activity's back listener.
 */
package com.wellarix.smartpregnancy.activity.tools.selfrating;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.AppActivity;
import com.wellarix.smartpregnancy.activity.fragment.StreamingBaseFragment;
import com.wellarix.smartpregnancy.utils.ResourceUtils;

/**
 * 自评结果Fragment
 */
public class SelfRatingResultFragment extends StreamingBaseFragment implements View.OnClickListener {

    private static final String ARRAY_KEY = "array_key";
    private static final String RESULT_KEY = "result_key";
    private LinearLayout starLayout;
    private TextView resultText;
    /**
     * Read when the fragment is constructed. Both arrays need at least three entries for band
     * indexes 0–2.
     */
    private String[] resultRanges = ResourceUtils.getStringArray(R.array.self_rating_result_range);
    private String[] suggestions = ResourceUtils.getStringArray(R.array.self_rating_suggest);
    private String arrayValue;

    private void exitSurvey() {
        stopStreaming();
        stopStreaming();

        AppActivity app = null;
        try {
            // Hosts that are not an AppActivity throw a ClassCastException here. It is caught, so
            // app stays null and no back listener is touched.
            app = (AppActivity) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (app != null) {
            // Removes the listener installed in initView, so later back presses no longer reach
            // this fragment.
            app.setBackListener(null);
        }
    }


    private void bindBackKey() {
        // The root view has to be focusable and focused to receive key events through its
        // OnKeyListener.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key release acts and is consumed. The press returns false and passes
                // on.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    exitSurvey();
                    return true;
                }
                return false;
            }
        });
    }

    public static SelfRatingResultFragment newInstance(String array, int result) {
        Bundle args = new Bundle();
        args.putString(ARRAY_KEY, array);
        args.putInt(RESULT_KEY, result);

        SelfRatingResultFragment fragment = new SelfRatingResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setListeners() {
        int result = getArguments().getInt(RESULT_KEY);
        arrayValue = getArguments().getString(ARRAY_KEY);
        int index = 0;
        // Bands: below 9 is index 0, 9–12 is index 1, 13 and up is index 2. For example, a sum of
        // 10 selects index 1.
        if (result < 9) {
            index = 0;
        } else if (result >= 9 && result < 13) {
            index = 1;
        } else {
            index = 2;
        }
        // The format string takes the integer score, then the range text, then the suggestion.
        String format = String.format(ResourceUtils.getString(R.string.string_self_rating_result), result, resultRanges[index], suggestions[index]);
        resultText.setText(format);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_self_rating_depression_result;
    }

    @Override
    protected void prepareData() {

    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        starLayout = (LinearLayout) view.findViewById(R.id.ll_star);
        resultText = (TextView) view.findViewById(R.id.tv_result);
        view.findViewById(R.id.btn_resurvey).setOnClickListener(this);

        // The same cast guard as in exitSurvey. The back listener is installed only on an
        // AppActivity host.
        AppActivity appActivity = null;
        try {
            appActivity = (AppActivity) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (appActivity != null) {
            appActivity.setBackListener(new AppActivity.BackListener() {
                @Override
                public void onBack() {
                    exitSurvey();
                }
            });
        }


    }

    @Override
    public void onClick(View v) {
        // Every click, including the resurvey button, ends the survey the same way.
        switch (v.getId()) {
            case R.id.btn_resurvey:
                exitSurvey();
                break;
            default:
                exitSurvey();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebound on every resume, so the root view regains focus and back handling when the
        // fragment returns to the foreground.
        bindBackKey();
    }
}
