/*
 * Entry screen for the self-rating questionnaire; it supplies a new SelfRatingHomeFragment through
 * createFragment for AppActivity to use.
 */
package com.wellarix.smartpregnancy.activity.tools;

import com.wellarix.smartpregnancy.activity.AppActivity;
import com.wellarix.smartpregnancy.activity.fragment.StreamingBaseFragment;
import com.wellarix.smartpregnancy.activity.tools.selfrating.SelfRatingHomeFragment;

/**
 * 自评表 入口
 */
public class SelfRatingDepressionActivity extends AppActivity {

    @Override
    protected StreamingBaseFragment createFragment() {
        return SelfRatingHomeFragment.newInstance();
    }
}
