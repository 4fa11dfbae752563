/*
 * Shows the details of one vaccine, identified by the "id" int extra. An AsyncTask adds that id to
 * the base request parameters and fetches the record. On a successful response with data it fills
 * child 0 of the ViewSwitcher; on success without data it switches to child 1. A non-"0" return
 * code shows a toast, and a result that is not a VaccineInfoBean only dismisses the loading
 * indicator.
 */
package com.wellarix.smartpregnancy.activity.tools;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.BaseViewActivity;
import com.wellarix.smartpregnancy.entity.net.VaccineInfoBean;
import com.wellarix.smartpregnancy.network.WellarixApi;
import com.wellarix.smartpregnancy.utils.CommonUtils;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class VaccineTableInfoActivity extends BaseViewActivity {


    private TextView titleView;
    private TextView infoView;
    private TextView introView;
    private TextView attentionView;
    private TextView nurseView;
    private TextView emptyView;
    private ViewSwitcher viewSwitcher;

    private void loadVaccineInfo() {
        titleText.setText("疫苗详情");
        // Defaults to 0 when the extra is missing.
        final int id = getIntent().getIntExtra("id", 0);
        new AsyncTask<Integer, Void, Object>() {


            @Override
            protected Object doInBackground(Integer... params) {
                List requestParams = CommonUtils.getBaseParams();
                // params[0] is the id passed to execute() below.
                requestParams.add(new BasicNameValuePair("id", String.valueOf(params[0])));
                Object vaccineInfo = WellarixApi.getVaccineInfo(VaccineTableInfoActivity.this, requestParams);
                return vaccineInfo;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                dismissLoading();
                // A null or other result type falls through silently, with the loading indicator
                // already dismissed.
                if (o != null && o instanceof VaccineInfoBean) {
                    VaccineInfoBean vaccineInfoBean = (VaccineInfoBean) o;
                    if (vaccineInfoBean != null && "0".equals(vaccineInfoBean.return_code)) {
                        VaccineInfoBean.ReturnDataBean returnData = vaccineInfoBean.getReturn_data();
                        if (returnData != null) {
                            // Child 0 holds the detail text views. Child 1 is shown when a
                            // successful response carries no data.
                            viewSwitcher.setDisplayedChild(0);
                            titleView.setText(returnData.getName());
                            infoView.setText(formatMonth(returnData.getMonth()));
                            // Each paragraph is prefixed with four tab characters as an indent.
                            introView.setText("\t\t\t\t" + returnData.getIntro());
                            attentionView.setText("\t\t\t\t" + returnData.getAttention());
                            nurseView.setText("\t\t\t\t" + returnData.getNurse());
                        } else {
                            viewSwitcher.setDisplayedChild(1);
                        }

                    } else {
                        showToast("请求失败");
                    }
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoading();
            }
        }.execute(id);
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.tv_vice_title);
        infoView = (TextView) findViewById(R.id.tv_info);
        introView = (TextView) findViewById(R.id.tv_introduced);
        attentionView = (TextView) findViewById(R.id.tv_announcements);
        nurseView = (TextView) findViewById(R.id.tv_nurse);
        emptyView = (TextView) findViewById(R.id.tv_empty);
        viewSwitcher = (ViewSwitcher) findViewById(R.id.vs_root);
    }

    /**
     * Turns a month count into a label, using years when the count divides by 12. For example "24"
     * gives "2年龄疫苗", "18" gives "18月龄疫苗" and "0" gives "0年龄疫苗". A null or empty value gives "",
     * and a non-numeric value throws NumberFormatException.
     */
    private String formatMonth(String month) {
        if (TextUtils.isEmpty(month)) return "";
        int num = Integer.parseInt(month);
        if (num % 12 == 0) {
            return String.valueOf(num / 12) + "年龄疫苗";
        } else {
            return num + "月龄疫苗";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_vaccine_table_info);
        bindViews();
        // bindViews must precede the load so the views exist when results arrive.
        loadVaccineInfo();

    }
}
