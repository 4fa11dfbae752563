/*
 * Loads a list of selectable labels from the server, shows them shuffled in a grid, and sends the
 * user's choice of exactly three back together with the person, age and life tags that earlier
 * screens stored in SyncInfoPrefs. A successful edit chains into saveUserLabels, which fetches the
 * user's labels again, stores them in UserHealthStore and moves on to the next screen. Which
 * screen comes next depends on whether a last menstruation date is stored. Each of the three
 * requests runs in its own AsyncTask and is guarded by the shared isLoading flag, so only one
 * request of this activity runs at a time.
 */
package com.wellarix.smartpregnancy.activity.label;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.BaseViewActivity;
import com.wellarix.smartpregnancy.activity.HomeActivity;
import com.wellarix.smartpregnancy.activity.commensetting.UserBaseInfoSettingActivity;
import com.wellarix.smartpregnancy.adapter.LabelAdapter;
import com.wellarix.smartpregnancy.entity.UserLoginInfo;
import com.wellarix.smartpregnancy.entity.net.LabelList;
import com.wellarix.smartpregnancy.entity.net.PersonlabelBean;
import com.wellarix.smartpregnancy.entity.net.UserLabelBean;
import com.wellarix.smartpregnancy.network.WellarixApi;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.prefs.SyncInfoPrefs;
import com.wellarix.smartpregnancy.prefs.UserHealthStore;
import com.wellarix.smartpregnancy.utils.AppActivityStack;
import com.wellarix.smartpregnancy.widget.DialogHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 个人特征tab 标签
 */
public class LabelActivity extends BaseViewActivity  {

	/**
	 * Sent unchanged as the "type" parameter of the label list request.
	 */
	private String labelType = "4";
	private GridView gridView;
	private Button lastStepButton,  finishButton;
	/**
	 * Built in initViews but only attached to the grid in showLabels, after the list has arrived.
	 */
	LabelAdapter labelAdapter;


	/**
	 * Returns at once while any request of this activity is running, so repeated calls never start
	 * a second load.
	 */
	private void loadLabels() {
		if (isLoading) {
			return;
		}
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Set on the UI thread before doInBackground runs, so taps that arrive during the
				// request hit the early return in each method.
				isLoading = true;
				DialogHelper.showLoadingWithTimeout(LabelActivity.this, "加载中...", R.drawable.loading_dialog);
			}

			@Override
			protected Object doInBackground(Void... params) {
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("type", labelType));
				return WellarixApi.getLabelList(parameters, LabelActivity.this);
			}

			@Override
			protected void onPostExecute(Object result) {
				// Anything other than a PersonlabelBean, null included, counts as an error, and
				// the result itself is shown as the toast text.
				if (null == result || !(result instanceof PersonlabelBean)) {
					DialogHelper.dismissLoadingDialog();
					showToast((String) result);
					isLoading = false;
					return;
				}

				PersonlabelBean bean = (PersonlabelBean) result;
				// Only return_code "0" fills the grid; any other code shows a generic failure
				// toast and leaves the grid empty.
				if ("0".equals(bean.return_code)) {
					ArrayList<LabelList> labels = new ArrayList<LabelList>();
					labels = bean.return_data;
					showLabels(labels);
					DialogHelper.dismissLoadingDialog();

				} else {

					DialogHelper.dismissLoadingDialog();
					showToast("请求失败");
				}

				// Cleared on the success path here and on both error paths, so a later load or
				// submit can start.
				isLoading = false;
			}

		}.execute();
	}

	private void initViews() {
		titleText.setText("个人特征");
		lastStepButton = (Button) findViewById(R.id.bn_trait_last_step);
		lastStepButton.setOnClickListener(LabelActivity.this);
		finishButton = (Button) findViewById(R.id.bn_finish);
		finishButton.setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.gridview);
		labelAdapter = new LabelAdapter(this);
	}

	/**
	 * Expects datas to hold at least three entries; onClick only calls this with exactly three.
	 */
	private void submitTags(final List<String> datas) {
		if (isLoading) {
			return;
		}
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				isLoading = true;
				DialogHelper.showLoadingWithTimeout(LabelActivity.this, "加载中...", R.drawable.loading_dialog);
			}

			@Override
			protected Object doInBackground(Void... voids) {
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				UserLoginInfo loginInfo = LoginPrefs.getLoginInfo(LabelActivity.this);
				parameters.add(new BasicNameValuePair("uid", loginInfo.id));
				// The stored tags are read back at send time; MammaAgeActivity writes age_tag and
				// MammaLivingHabitActivity writes life_tag.
				parameters.add(new BasicNameValuePair("person_tag", SyncInfoPrefs.getString(LabelActivity.this, "person_tag")));
				parameters.add(new BasicNameValuePair("age_tag", SyncInfoPrefs.getString(LabelActivity.this, "age_tag")));
				parameters.add(new BasicNameValuePair("life_tag", SyncInfoPrefs.getString(LabelActivity.this, "life_tag")));
				// other_tag is added only when all three picks are non-empty, joined with commas,
				// e.g. "a", "b", "c" gives "a,b,c"; if any pick is empty the request goes out
				// without other_tag.
				if (!TextUtils.isEmpty(datas.get(0).toString())
						&& !TextUtils.isEmpty(datas.get(1).toString())
						&& !TextUtils.isEmpty(datas.get(2).toString())) {
					parameters.add(new BasicNameValuePair("other_tag", datas.get(0).toString()+","+datas.get(1).toString()+","+datas.get(2).toString()));
				}
				return WellarixApi.editUserLabel(parameters, LabelActivity.this);
			}

			@Override
			protected void onPostExecute(Object result) {
				if (null == result || !(result instanceof UserLabelBean)) {
					DialogHelper.dismissLoadingDialog();
					showToast((String) result);
					isLoading = false;
					return;
				}

				UserLabelBean bean = (UserLabelBean) result;
				if ("0".equals(bean.return_code)) {
					// Must be cleared before saveUserLabels, whose guard would otherwise return at
					// once; the loading dialog stays up, and saveUserLabels shows its own.
					isLoading = false;
					saveUserLabels();
				} else {
					DialogHelper.dismissLoadingDialog();
					showToast("请求失败");
					isLoading = false;
				}
			}

		}.execute();
	}

	/**
	 * Runs only after a successful submitTags; it fetches the saved labels, stores them locally
	 * and leaves this screen.
	 */
	protected void saveUserLabels() {
		if (isLoading) {
			return;
		}
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				isLoading = true;
				DialogHelper.showLoadingWithTimeout(LabelActivity.this, "加载中...", R.drawable.loading_dialog);
			}

			@Override
			protected Object doInBackground(Void... params) {
				UserLoginInfo loginInfo = LoginPrefs.getLoginInfo(LabelActivity.this);
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("uid", loginInfo.id));

				return WellarixApi.getUserLabel(parameters, LabelActivity.this);
			}

			@Override
			protected void onPostExecute(Object result) {
				if (null == result || !(result instanceof UserLabelBean)) {
					DialogHelper.dismissLoadingDialog();
					showToast((String) result);
					isLoading = false;
					return;
				}
				UserLabelBean bean = (UserLabelBean) result;
				if ("0".equals(bean.return_code)) {
					DialogHelper.dismissLoadingDialog();
					UserLabelBean.Label labels = bean.return_data;
					UserHealthStore.saveUserLabel(LabelActivity.this, labels);
					// With a stored last menstruation date the flow goes home; without one it goes
					// to the base info settings screen first.
					if (UserHealthStore.getLastMenstruationDate(LabelActivity.this) != null) {
						// If a HomeActivity instance is already set, it is notified with a local
						// broadcast instead of being started again.
						if (HomeActivity.instance != null) {
							LocalBroadcastManager.getInstance(LabelActivity.this).sendBroadcast(
									new Intent("alter_user_label_action"));
						} else {
							startActivity(new Intent(LabelActivity.this, HomeActivity.class));
						}
					} else {
						startActivity(new Intent(LabelActivity.this, UserBaseInfoSettingActivity.class));
					}
					// Runs on success only; after a failure the user stays here and can tap finish
					// again.
					AppActivityStack.getInstance().finishActivity(LabelActivity.this);
				} else {
					DialogHelper.dismissLoadingDialog();
					showToast("请求失败");
				}

				isLoading = false;
			}

		}.execute();
	}

	protected void showLabels(ArrayList<LabelList> labels) {
		// Shuffles the list in place, so the labels appear in a new order on each load.
		Collections.shuffle(labels);
		labelAdapter.setLabels(labels);
		gridView.setAdapter(labelAdapter);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Last step goes back to the habit screen; finish submits only when exactly three tags are
		// selected, and null, zero or any other count shows the same prompt.
		switch (v.getId()) {
		case R.id.bn_trait_last_step:
			startActivity(new Intent(LabelActivity.this, MammaLivingHabitActivity.class));
			AppActivityStack.getInstance().finishActivity(this);
			break;
		case R.id.bn_finish:
			// Any exception while reading the selection is caught and printed, and the screen
			// stays as it is.
			try {
				List<String> checkDatas = labelAdapter.getSelectedTags();
				if (checkDatas == null || checkDatas.size() <= 0) {
					showToast("请选择三个相关标签哟!");
				} else {
					if (checkDatas.size() ==3) {
						submitTags(checkDatas);
					}else{
						showToast("请选择三个相关标签哟!");
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_trait_label);
		initViews();
		// Runs after initViews because showLabels needs gridView and labelAdapter to exist.
		loadLabels();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LabelActivity"); // 手动统计页面("activity名称"或"页面名称")
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LabelActivity"); // 手动统计页面("activity名称"或"页面名称")
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onBeforeExit() {
		// Leaving this screen reopens the habit step, which writes life_tag again for its first
		// page.
		startActivity(new Intent(LabelActivity.this, MammaLivingHabitActivity.class));
	}

}
