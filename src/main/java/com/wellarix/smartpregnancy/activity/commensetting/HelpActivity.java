/*
 * Shows one bundled HTML page from the app assets in a WebView, chosen by the integer "state"
 * extra: 1 for help, 2 for the disclaimer, 3 for the user agreement and 4 for a temperature
 * comparison page. The title bar text is set to match the page. MobclickAgent page timing is
 * recorded in onResume and onPause.
 */
package com.wellarix.smartpregnancy.activity.commensetting;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.BaseViewActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 使用帮助
 */
public class HelpActivity extends BaseViewActivity {

	private WebView webView;

	/**
	 * 初始化Web界面
	 */
	private void initWebView() {
		webView = (WebView) findViewById(R.id.webkit);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setSupportZoom(false);
		webSettings.setSaveFormData(true);
		webView.requestFocus();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.help_layout);
		webView = (WebView) findViewById(R.id.webkit);
		initWebView();
		String url = "";
		String title = "";
		if (getIntent() != null) {
			int state = getIntent().getIntExtra("state", 0);
			// Any state other than 1 to 4, including the default 0 when the extra is missing,
			// leaves both url and title as empty strings.
			switch (state) {
			case 1:
				url = "file:///android_asset/usehelp.html";
				title = "使用帮助";
				break;
			case 2:
				url = "file:///android_asset/disclaimer.html";
				title = "免责声明";
				break;
			case 3:
				url = "file:///android_asset/licensing_agreement_users.html";
				title = "用户协议";
				break;
            case 4:
                url = "file:///android_asset/temperature_difference.html";
                title = "基础,口腔和腋下体温的区别";
                break;
			}
			titleText.setText(title);
			webView.loadUrl(url);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HelpActivity");
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("HelpActivity");
		MobclickAgent.onResume(this);
	}
}
