/*
 * Shows growth details for one pregnancy week, taking the week number and its label from the
 * launching Intent. The label fills the secondary title at once. The week number is sent as the
 * weeks parameter in a background request. The response's size, weight, days-to-birth and two text
 * sections then fill the views found in initViews.
 */
package com.wellarix.smartpregnancy.activity.tools;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.BaseViewActivity;
import com.wellarix.smartpregnancy.entity.net.FetusGrowthBean;
import com.wellarix.smartpregnancy.entity.net.FetusGrowthListBean;
import com.wellarix.smartpregnancy.network.WellarixApi;
import com.wellarix.smartpregnancy.utils.CommonUtils;
import com.wellarix.smartpregnancy.utils.ResourceUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FetusGrowthInfoActivity extends BaseViewActivity {
    
    private TextView titleText2;
    private TextView baseInfoText;
    private TextView limbsText;
    private TextView phaseText;
    
    private void loadGrowthInfo() {
        // Defaults to 0 when the Intent carries no position. The week list screen sends one-based
        // week numbers.
        int position = getIntent().getIntExtra("position", 0);
        String name = getIntent().getStringExtra("name");
        
        titleText.setText("胎儿发育");
        titleText2.setText(name);
        new AsyncTask<Integer, Void, Object>(){
            @Override
            protected Object doInBackground(Integer... params) {
                List<NameValuePair> param = CommonUtils.getBaseParams();
                param.add(new BasicNameValuePair("weeks", String.valueOf(params[0])));
                return WellarixApi.getFetusGrowthList(FetusGrowthInfoActivity.this, param);
            }
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading();
            }
            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute(result);
                dismissLoading();
                // A null or unexpected result only hides the loading indicator. A list bean whose
                // return_code is not "0" shows a failure toast instead.
                if (result!=null&&result instanceof FetusGrowthListBean) {
                    FetusGrowthListBean fetusGrowthListBean = (FetusGrowthListBean) result;
                    if ("0".equals(fetusGrowthListBean.return_code)) {
                        FetusGrowthBean fetusGrowthBean = fetusGrowthListBean.getReturn_data();
                        // The format string takes stature, weight and the days-left text, in that
                        // order. A breed-day value of 0 shows 待分娩, while a value of 12 shows 12天.
                        String info = 
                                String.format(ResourceUtils.getString(R.string.string_fetus_growth_info),
                                        fetusGrowthBean.getFetusstature(), fetusGrowthBean.getFetusweight(), 
                                        fetusGrowthBean.getBreedDay()==0?"待分娩" : fetusGrowthBean.getBreedDay() + "天");
                        baseInfoText.setText(info);
                        // Four tabs indent the first line of each text section.
                        limbsText.setText("\t\t\t\t" + fetusGrowthBean.getSzfy());
                        phaseText.setText("\t\t\t\t" + fetusGrowthBean.getJdtd());
                    } else {
                        showToast("请求失败!");
                    }
                }
            }
        }.execute(position);
    }
    
    private void initViews() {
        titleText2 = (TextView) findViewById(R.id.tv_vice_title);
        baseInfoText = (TextView) findViewById(R.id.tv_base_info);
        limbsText = (TextView) findViewById(R.id.tv_limbs_develop_content);
        phaseText = (TextView) findViewById(R.id.tv_phase_characteristics_content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_fetus_growth_info);
        // initViews must run first because loadGrowthInfo writes titleText2 right away.
        initViews();
        loadGrowthInfo();
    }

}
