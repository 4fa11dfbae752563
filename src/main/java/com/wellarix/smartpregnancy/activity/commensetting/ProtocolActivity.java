/*
 * Shows the app's bundled user agreement HTML page in a WebView under the base activity's title
 * bar, and reports page start and end to Umeng analytics as the screen resumes and pauses.
 */
package com.wellarix.smartpregnancy.activity.commensetting;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.BaseViewActivity;
import com.umeng.analytics.MobclickAgent;

public class ProtocolActivity extends BaseViewActivity {

	private WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.protocol_layout);
		webView = (WebView) findViewById(R.id.webkit);
		titleText.setText("用户协议");

		// initWebView runs before loadUrl so that JavaScript, encoding and cache settings already
		// hold when the asset page is first loaded.
		initWebView();
		webView.loadUrl("file:///android_asset/licensing_agreement_users.html");
	}

	private void initWebView() {

		webView = (WebView) findViewById(R.id.webkit);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);// 是否启用js功能


		settings.setBuiltInZoomControls(false);// 设置对wb是否可缩放
		settings.setDefaultTextEncodingName("UTF-8");// 设置编码格式
		settings.setAppCacheEnabled(true);// 是否使用缓存
		// With LOAD_CACHE_ELSE_NETWORK, cached resources are used whenever present, even expired
		// ones, and the source is only read otherwise.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 缓存模式

		settings.setSupportZoom(false);// 设置可缩放
		settings.setSaveFormData(true);// 保存表单数据
		webView.requestFocus();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Reported under the same page name as onPageStart in onResume, so the two analytics calls
		// pair up.
		MobclickAgent.onPageEnd("ProtocolActivity");
		MobclickAgent.onPause(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ProtocolActivity");
		MobclickAgent.onResume(this);

	}

}
