/*
 * Shows a doctor web page in a WebView from a URL passed in the launching intent, under a title
 * chosen by the boolean "source" extra. onCreate reads the extras, updateTitleBar finds the views
 * and sets the title bar, and setupWebView configures the settings before loading. Links open
 * inside the same WebView; a load error blanks it and shows the failure layout, and the right
 * title-bar button reloads the URL from the intent.
 */
package com.wellarix.smartpregnancy.activity.springrain;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.BaseViewActivity;
import com.umeng.analytics.MobclickAgent;

public class SpringRainFindDoctorActivity extends BaseViewActivity {

	private LinearLayout failedLayout;
	private WebView webView;
	/**
	 * Replaced in onCreate by the intent extra, which may be null; loadDoctorPage skips null or
	 * empty values.
	 */
	private String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.springrain_find_doctor);
		Intent intent = getIntent();
		url = intent
				.getStringExtra("com.wellarix.smartpregnancy.net.thirdPartyImport.SpringRainReleated.SPRING_RAIN_SUCCEED");
		// A missing extra reads as false, which selects the second title.
		boolean source = intent.getBooleanExtra("source", false);
		updateTitleBar(source);
		setupWebView();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SpringRainFindDoctorActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SpringRainFindDoctorActivity");
		MobclickAgent.onResume(this);
	}

	/**
	 * 设置webview
	 */
	private void setupWebView() {
		configureWebSettings();
		loadDoctorPage();
	}

	/**
	 * Also finds webView and failedLayout, so it must run before configureWebSettings and
	 * loadDoctorPage, which use them; titleText, rightButton and rightLayout are inherited from
	 * BaseViewActivity.
	 */
	private void updateTitleBar(boolean source) {
		failedLayout = (LinearLayout) findViewById(R.id.ll_loading_failed);
		webView = (WebView) findViewById(R.id.wv_ask_doctor);
		failedLayout.setVisibility(View.GONE);

		String title = "";
		if (source) {
			title = "快速求诊";
		} else {
			title = "找医生";
		}

		titleText.setText(title);
		rightButton.setBackgroundResource(R.drawable.icon_refresh);
		rightLayout.setVisibility(View.VISIBLE);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebSettings() {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(true);
		settings.setAppCacheEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setSavePassword(false);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setSaveFormData(true);
		settings.setDefaultTextEncodingName("UTF-8");

		// older versions load images only once the page has finished
		if (Build.VERSION.SDK_INT >= 19) {
			webView.getSettings().setLoadsImagesAutomatically(true);
		} else {
			webView.getSettings().setLoadsImagesAutomatically(false);
		}
		// NARROW_COLUMNS with a wide viewport lets pages lay out for their own viewport width.
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setUseWideViewPort(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebChromeClient(new DoctorWebChromeClient());
		webView.setWebViewClient(new DoctorWebViewClient());
		webView.requestFocus();
	}

	/**
	 * Always reloads the URL from the intent, not the page last visited, and restores the web view
	 * after an error.
	 */
	private void loadDoctorPage() {
		if (null != url && !url.equals("")) {
			webView.setVisibility(View.VISIBLE);
			failedLayout.setVisibility(View.GONE);
			webView.loadUrl(url);
		}
	}

	private class DoctorWebChromeClient extends WebChromeClient {

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			return super.onConsoleMessage(consoleMessage);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

	}

	private class DoctorWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url) {
			// Loads every link in this WebView and returns true, so no other app is asked to
			// handle it.
			webView.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Turns image loading back on after a page finishes when it was deferred for older
			// versions.
			if (!SpringRainFindDoctorActivity.this.webView.getSettings()
					.getLoadsImagesAutomatically()) {
				SpringRainFindDoctorActivity.this.webView.getSettings()
						.setLoadsImagesAutomatically(true);
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Blanks the page so no error content stays visible, then swaps in the failure layout
			// until a refresh.
			webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			webView.setVisibility(View.GONE);
			failedLayout.setVisibility(View.VISIBLE);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	@Override
	protected void onRightClick() {
		super.onRightClick();
		loadDoctorPage();
	}
}
