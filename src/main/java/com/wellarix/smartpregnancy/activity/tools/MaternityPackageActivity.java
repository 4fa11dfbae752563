/*
 * Entry screen for the maternity-package lists. Each of its two labels opens the same details
 * screen, and an int type extra tells that screen which list to show.
 */
package com.wellarix.smartpregnancy.activity.tools;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.BaseViewActivity;

/** 
 * 类描述 : 待产包 －入口
 */
public class MaternityPackageActivity extends BaseViewActivity {

    private void bindListeners() {
        findViewById(R.id.tv_mother_supplies).setOnClickListener(this);
        findViewById(R.id.tv_baby_supplies).setOnClickListener(this);        
    }

    /**
     * Type 0 selects mother supplies and type 1 selects baby supplies. The Intent is built for
     * every click, but only these two ids start it; clicks on any other view start nothing here
     * after super.onClick handles them.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        Intent intent = new Intent(this, MaternityPackageDetailsActivity.class);
        int id = v.getId();
        switch (id) {
            case R.id.tv_mother_supplies: // 妈妈用品
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.tv_baby_supplies: //宝宝用品
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_maternity_package);
        titleText.setText("待产包");
        bindListeners();
    }
}
