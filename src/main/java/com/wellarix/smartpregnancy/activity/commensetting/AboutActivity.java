/*
 * Shows the about screen with the installed version name and four rows, three of which open
 * HelpActivity with a "state" extra that picks the page it loads. The version row instead runs a
 * background version query, unless a stored "APKUpdateKey" flag is nonzero, in which case it only
 * shows a toast that a download is running. When the query returns, the server version name is
 * compared with the installed one, and AppUpdateHelper takes over only when the server's is
 * greater. Page timing is reported to MobclickAgent in onResume and onPause.
 */
package com.wellarix.smartpregnancy.activity.commensetting;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.BaseViewActivity;
import com.wellarix.smartpregnancy.entity.ApkUpdateInfo;
import com.wellarix.smartpregnancy.network.WellarixApi;
import com.wellarix.smartpregnancy.prefs.SyncInfoPrefs;
import com.wellarix.smartpregnancy.utils.AppUpdateHelper;
import com.wellarix.smartpregnancy.utils.CommonUtils;
import com.wellarix.smartpregnancy.widget.DialogHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们
 */
public class AboutActivity extends BaseViewActivity {

	private RelativeLayout helpRow;
	//版本核对
	private RelativeLayout versionRow;
	private RelativeLayout avowRow;
	private RelativeLayout protocolRow;
	private TextView versionText;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// One intent is built on every click, but only the help, disclaimer and protocol branches
		// use it, with state values 1, 2 and 3 matching the cases HelpActivity switches on.
		Intent intent = new Intent(this, HelpActivity.class);
		switch (v.getId()) {
		case R.id.rl_help:
			intent.putExtra("state",1);
			jumpTo(intent);
			break;
		case R.id.rl_version:
			// A nonzero APKUpdateKey in SyncInfoPrefs is taken as a download in progress, so no
			// second check is started.
			if (SyncInfoPrefs.getInt(this, "APKUpdateKey")==0) {
				checkUpdate();
			}else{
				showToast("APK正在下载.....");
			}
			break;
		case R.id.rl_avow:
			intent.putExtra("state",2);
			jumpTo(intent);
			break;
		case R.id.rl_protocol:
			intent.putExtra("state",3);
			jumpTo(intent);
			break;

		default:
			break;
		}
	}

	private void checkUpdate() {
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				return WellarixApi.getAndroidVersion(AboutActivity.this);
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// The loading dialog shown in onPreExecute is dismissed before the result is
				// examined, so every branch below leaves it closed.
				DialogHelper.dismissLoadingDialog();

				if (result != null && result instanceof ApkUpdateInfo) {
					// Both version names are split on dots and compared part by part as integers.
					// For example, server "1.2" against local "1.1" gives 1.2 > 1.1, which
					// starts the update flow.
					String serverVersion=((ApkUpdateInfo) result).version_name;
					String localVersion=CommonUtils.getVersionName(AboutActivity.this);
					System.out.println("server - local = "+serverVersion+" - "+localVersion);
					// Only a positive comparison result starts the update; an equal or older
					// server version falls through to the up-to-date toast.
					if(AppUpdateHelper.compareVersionNames(serverVersion, localVersion)>0){
						AppUpdateHelper.checkUpdate(AboutActivity.this);
					}else{
						showToast("当前是最新版本");
					}
				} else {
					// A null response, or one that is not an ApkUpdateInfo, also reports the app
					// as current instead of showing an error.
					showToast("当前是最新版本");
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				DialogHelper.showLoadingWithTimeout(AboutActivity.this, "版本检测中...", R.drawable.loading_dialog);
			}
		}.execute();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.about_layout);

		helpRow = (RelativeLayout) findViewById(R.id.rl_help);
		versionRow = (RelativeLayout) findViewById(R.id.rl_version);
		avowRow = (RelativeLayout) findViewById(R.id.rl_avow);
		protocolRow = (RelativeLayout) findViewById(R.id.rl_protocol);
		versionText = (TextView) findViewById(R.id.tv_version);

		helpRow.setOnClickListener(this);
		versionRow.setOnClickListener(this);
		avowRow.setOnClickListener(this);
		protocolRow.setOnClickListener(this);

		titleText.setText("关于我们");
		
		// The same installed version name feeds this label and the comparison in checkUpdate.
		String currentVer = CommonUtils.getVersionName(this);
		versionText.setText("当前：v"+currentVer);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AboutActivity");
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AboutActivity");
		MobclickAgent.onResume(this);
	}
}
