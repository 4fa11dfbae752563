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
 * Base of the screens that show one web page (layout_cando): the page at the intent extra urlKey,
 * titled with the extra titleKey (none: the title stays), links opened inside, the progress bar
 * hidden at 100, back going back in the page first, and the analytics page pageName.
 */
@SuppressLint("SetJavaScriptEnabled")
public abstract class WebPageActivity extends BaseViewActivity {

    private final String titleKey;
    private final String urlKey;
    private final String pageName;
    private ProgressBar progressBar;
    private WebView webView;

    protected WebPageActivity(String titleKey, String urlKey, String pageName) {
        this.titleKey = titleKey;
        this.urlKey = urlKey;
        this.pageName = pageName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (titleKey != null) {
            titleText.setText(getIntent().getStringExtra(titleKey));
        }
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
                onPageTitle(title);
            }
        });
        String url = getIntent().getStringExtra(urlKey);
        if (url != null && url.length() > 0) {
            webView.loadUrl(url);
        }
    }

    /** The loaded page's own title; ignored unless a screen overrides it. */
    protected void onPageTitle(String title) {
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
        MobclickAgent.onPageEnd(pageName);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
        MobclickAgent.onResume(this);
    }
}
