/*
 * Builds an introduction page about fetal movement. It pairs entries from two string-array
 * resources into title and indented-content views, stacked inside the layout's ScrollView.
 */
package com.wellarix.smartpregnancy.activity.tools;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.BaseViewActivity;
import com.wellarix.smartpregnancy.utils.ResourceUtils;

/** 
 * 类描述 :胎动介绍页
 */
public class FetalMovementTipsActivity extends BaseViewActivity {

    private void initViews() {
        titleText.setText("胎动介绍");

        // Must be found before buildTips runs, because buildTips adds its content to this view.
        contentScroll =  (ScrollView) findViewById(R.id.scrollView);
        
        buildTips();
    }
    
    private ScrollView contentScroll;
    
    /**
     * The loop length comes from the titles, so the content array needs at least as many entries.
     * All rows go into one vertical LinearLayout because a ScrollView takes only a single child.
     */
    private void buildTips() {
        String[] titleArr = ResourceUtils.getStringArray(R.array.fetal_move_tips_title);
        String[] contentArr = ResourceUtils.getStringArray(R.array.fetal_move_tips_content);
        
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        
        int len = titleArr.length;
        for (int i=0;i<len;++i) {
            View view = View.inflate(this, R.layout.layout_vaccine_details_component, null);
            TextView title = (TextView) view.findViewById(R.id.tv_title);
            TextView content = (TextView) view.findViewById(R.id.tv_content);
            title.setText(titleArr[i]);
            // Four tab characters indent the first line of each paragraph.
            content.setText("\t\t\t\t" + contentArr[i]);
            layout.addView(view);
        }
        
        contentScroll.addView(layout);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_baby_recipe_tips);
        initViews();
    }
}
