package com.wellarix.smartpregnancy.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.wellarix.smartpregnancy.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows the page behind an advert ("url"), titled with the page's own title. "key" true means it
 * was opened from an advert in place of the next screen: when the splash advert led here and no
 * home page is open, leaving it goes on to the screen the splash would have opened.
 */
@SuppressLint("SetJavaScriptEnabled")
public class AdvertUrlActivity extends BaseViewActivity {

    private ProgressBar progressBar;
    private WebView webView;
    private boolean fromAdvert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromAdvert = getIntent().getBooleanExtra("key", false);
        inflateContent(R.layout.layout_cando);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        webView = (WebView) findViewById(R.id.wb);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                titleText.setText(title);
            }
        });
        String url = getIntent().getStringExtra("url");
        if (url != null && url.length() > 0) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onBeforeExit() {
        if (fromAdvert && HomeActivity.instance == null) {
            AdvertisingActivity.openNextScreen(this);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            onBeforeExit();
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AdvertUrlActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AdvertUrlActivity");
        MobclickAgent.onResume(this);
    }
}
