/*
 * Shows the details of one antenatal checkup, fetched from the server using the "id" extra that
 * TableActivity sends. onCreate inflates the layout and binds the six TextViews in initViews
 * before loadData starts the request. That order ensures the views exist when the task's result
 * arrives. The AsyncTask posts the base parameters plus the id and fills the views in
 * onPostExecute.
 */
package com.wellarix.smartpregnancy.activity.tools;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.BaseViewActivity;
import com.wellarix.smartpregnancy.entity.net.AntenatalExamineInfoBean;
import com.wellarix.smartpregnancy.network.WellarixApi;
import com.wellarix.smartpregnancy.utils.CommonUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 产检详情
 */

public class TableInfoActivity extends BaseViewActivity {
    private TextView tv_vice_title;
    private TextView tv_date;
    private TextView tv_general_inspection;
    private TextView tv_obstetric_examination;
  private TextView tv_auxiliary_examination;
  private TextView tv_announcements;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    inflateContent(R.layout.activity_table_info);
    initViews();
    loadData();
  }
  private void loadData() {
    titleText.setText("产检详情");
    String id = getIntent().getStringExtra("id");
    new AsyncTask<String, Void, Object>() {
      @Override
      protected Object doInBackground(String... strings) {
        List<NameValuePair> nameValuePairs = CommonUtils.getBaseParams();
        nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(strings[0])));
        return WellarixApi.getAntenatalExamineInfo(TableInfoActivity.this, nameValuePairs);
      }

      @Override
      protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        dismissLoading();
        // A null or non-bean result only dismisses the loading indicator, with no toast. A bean
        // whose return_code is not "0" shows the failure toast. Code "0" with null data leaves the
        // views unchanged.
        if (result != null && result instanceof AntenatalExamineInfoBean) {
          AntenatalExamineInfoBean bean = (AntenatalExamineInfoBean) result;
          if (bean != null && "0".equals(bean.return_code)) {
            AntenatalExamineInfoBean.ReturnDataBean data = bean.getReturn_data();
            if (data != null) {
              tv_vice_title.setText( data.getAntenataltime());
              tv_date.setText(data.getGestationalweeks());
              tv_general_inspection.setText(data.getGeneralexamine());
              tv_obstetric_examination.setText(data.getObstetricsexamine());
              tv_auxiliary_examination.setText(data.getAuxiliaryexamine());
              // The four leading tabs indent the first line of the notes paragraph.
              tv_announcements.setText("\t\t\t\t" + data.getAttention());
            }
          } else {
            showToast("加载失败!");
          }

        }
      }

      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before the request. dismissLoading in onPostExecute closes it for
        // every result.
        showLoading();
      }
    }.execute(id);


  }

  private void initViews() {
    tv_vice_title = (TextView) findViewById(R.id.tv_vice_title);
    tv_date = (TextView) findViewById(R.id.tv_date);
    tv_general_inspection = (TextView) findViewById(R.id.tv_general_inspection);
    tv_obstetric_examination = (TextView) findViewById(R.id.tv_obstetric_examination);
    tv_auxiliary_examination = (TextView) findViewById(R.id.tv_auxiliary_examination);
    tv_announcements = (TextView) findViewById(R.id.tv_announcements);
  }
}
