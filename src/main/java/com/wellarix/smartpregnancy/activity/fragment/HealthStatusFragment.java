/*
 * Shows one health status page in a WebView by loading the view_url of a HealthStatusBean. The
 * bean travels in the fragment arguments under "health_status", so onCreate gets it back whichever
 * constructor was used, including when the system recreates the fragment. onCreateView then finds
 * the WebView, and initWebView configures it and starts the load. Page views are reported to
 * analytics on resume and pause.
 */
package com.wellarix.smartpregnancy.activity.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.entity.net.HealthStatusBean;
import com.umeng.analytics.MobclickAgent;

@SuppressLint({ "ValidFragment", "SetJavaScriptEnabled" })
public class HealthStatusFragment extends Fragment {
	// Set from the arguments in onCreate, which runs before onCreateView reads view_url.
	private HealthStatusBean healthStatus;

	private WebView webView;

	private void initWebView() {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(false);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setAppCacheEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setSupportZoom(false);
		settings.setSaveFormData(true);
		webView.setWebViewClient(new HealthWebViewClient());
		webView.setWebChromeClient(new HealthChromeClient());
		webView.requestFocus();
		// Loaded with GET. Any link the page follows is loaded into this same WebView by
		// HealthWebViewClient.
		webView.loadUrl(healthStatus.view_url);
	}

	/** Used by the system when it recreates the fragment; the status comes back from the arguments. */
	public HealthStatusFragment() {
	}

	public HealthStatusFragment(HealthStatusBean healthStatus, int position) {
		super();
		this.healthStatus = healthStatus;
		Bundle arguments = new Bundle();
		// The bean goes in as a Serializable. onCreate reads it back under the same key.
		arguments.putSerializable("health_status", healthStatus);
		setArguments(arguments);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs arguments to have been set; a fragment made with the no-argument constructor and
		// never given arguments has none here.
		healthStatus = (HealthStatusBean) getArguments().getSerializable("health_status");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(),
				R.layout.layout_health_status_fragment, null);
		webView = (WebView) view.findViewById(R.id.wb);
		initWebView();
		return view;
	}


	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume under the same page name.
		MobclickAgent.onPageEnd("healthStatusScreen");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("healthStatusScreen");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	public class HealthWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

	}

	public class HealthChromeClient extends WebChromeClient {

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			return super.onConsoleMessage(consoleMessage);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);

		}

	}

}
