/*
 * Shows the app's bundled disclaimer HTML page in a WebView under the base activity's title bar,
 * and reports page start and end to Umeng analytics as the screen resumes and pauses.
 */
package com.wellarix.smartpregnancy.activity.commensetting;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.BaseViewActivity;
import com.umeng.analytics.MobclickAgent;

public class AvowActivity extends BaseViewActivity {

	private WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.avow_layout);
		webView = (WebView) findViewById(R.id.webkit);
		titleText.setText("免责声明");

		// The WebView settings are applied before loadUrl so that they already hold for the first
		// load of the asset page.
		initWebView();
		webView.loadUrl("file:///android_asset/disclaimer.html");
	}

	private void initWebView() {

		webView = (WebView) findViewById(R.id.webkit);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);// 是否启用js功能

		settings.setBuiltInZoomControls(false);// 设置对wb是否可缩放
		settings.setDefaultTextEncodingName("UTF-8");// 设置编码格式
		settings.setAppCacheEnabled(true);// 是否使用缓存
		// LOAD_CACHE_ELSE_NETWORK uses cached resources whenever they are present, even expired
		// ones, and only otherwise loads from the source.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 缓存模式
		settings.setSupportZoom(false);
		settings.setSaveFormData(true);// 保存表单数据
		webView.requestFocus();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The page name must match the one given to onPageStart in onResume for the two calls to
		// pair up.
		MobclickAgent.onPageEnd("AvowActivity");
		MobclickAgent.onPause(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AvowActivity");
		MobclickAgent.onResume(this);

	}

}
