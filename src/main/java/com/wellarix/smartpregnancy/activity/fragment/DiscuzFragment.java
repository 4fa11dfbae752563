/*
 * Shows the forum inside a WebView that is built in code, and signs the user in by POSTing the
 * stored user name and password to a login URL. onCreateView builds the views through initViews.
 * onViewCreated then runs initData, which builds the URL and the form, configures the WebView and
 * calls loadContent; if a saved Bundle exists, the page history is restored instead of posting
 * again. A load error shows a reload screen and remembers the failing URL, and the reload controls
 * in onClick either post the login form again or reload that URL. The WebView is saved in
 * onSaveInstanceState and torn down in onDestroy.
 */
package com.wellarix.smartpregnancy.activity.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.entity.UserLoginInfo;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.remote.ForumUrls;
import com.umeng.analytics.MobclickAgent;

public class DiscuzFragment extends HomeBaseFragment {

    /**
     * Created in initViews rather than inflated from the layout. It is destroyed and set to null
     * in onDestroy.
     */
    private WebView webView;

    private Button reloadButton;

    private LinearLayout loadingLayout;

    private LinearLayout reloadLayout;

    private ImageView loadingImage,reloadImage;

    private ViewSwitcher viewSwitcher;

    private LinearLayout webContainer;

    /**
     * Login page address. loadContent treats null or empty as nothing to load and shows the reload
     * screen instead.
     */
    private String url = "";

    /**
     * Form body sent with postUrl on the first load, and again whenever the login page itself was
     * the one that failed.
     */
    private byte[] loginForm;

    /**
     * Last URL reported by onReceivedError. The reload button does nothing while this is null or
     * empty.
     */
    private String failedUrl;

    private void initData(Bundle savedInstanceState) {

        // Needs activity, which HomeBaseFragment sets in onAttach.
        UserLoginInfo loginInfo = LoginPrefs.getLoginInfo(activity);
        url = ForumUrls.buildLoginUrl();
        loginForm = ForumUrls.buildLoginForm(loginInfo.userName, loginInfo.passWord);
        // Must run after initViews has created webView. configWebSettings catches its own
        // exceptions.
        configWebSettings();
        try {
            loadContent(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initViews(View v) {
        webContainer = (LinearLayout) v.findViewById(R.id.ll_wb_container);
        // Made with the hosting activity and added to the container, so onDestroy can detach and
        // destroy it explicitly.
        webView = new WebView(activity);
        webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        webContainer.addView(webView);
        reloadLayout = (LinearLayout) v.findViewById(R.id.ll_discuss_reloading);
        loadingLayout = (LinearLayout) v.findViewById(R.id.ll_loading);
        loadingImage = (ImageView) v.findViewById(R.id.iv_loading);
        reloadImage = (ImageView) v.findViewById(R.id.iv_reloading);

        reloadImage.setOnClickListener(this);

        // The loading drawable is an AnimationDrawable set as the background, so it has to be read
        // back from the background and started by hand.
        loadingImage.setBackgroundResource(R.drawable.loading);
        AnimationDrawable anim = (AnimationDrawable) loadingImage.getBackground();
        anim.start();
        loadingLayout.setVisibility(View.VISIBLE);
        viewSwitcher = (ViewSwitcher) v.findViewById(R.id.vs);
        // Child 0 is the page. onReceivedError switches to child 1, and the reload button switches
        // back to 0.
        viewSwitcher.setDisplayedChild(0);
        reloadButton = (Button) v.findViewById(R.id.bn_reload);
        reloadButton.setOnClickListener(this);

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configWebSettings() {
        try {
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setAppCacheEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setSavePassword(false);
            settings.setSupportZoom(false);
            settings.setBuiltInZoomControls(true);
            settings.setSaveFormData(true);
            settings.setDefaultTextEncodingName("UTF-8");
            // Below KitKat, images stay off while a page loads and onPageFinished turns them on,
            // so text appears before pictures.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                webView.getSettings().setLoadsImagesAutomatically(true);
            } else {
                webView.getSettings().setLoadsImagesAutomatically(false);
            }
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            settings.setUseWideViewPort(true);
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            webView.setWebChromeClient(new DiscuzChromeClient());
            webView.setWebViewClient(new DiscuzWebViewClient());

            webView.requestFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true when a load was started. A saved Bundle restores the earlier pages without
     * posting the login form again. Both branches hide the loading layout; the reload layout stays
     * visible only when there is no URL.
     */
    private boolean loadContent(Bundle savedInstanceState) {
        if (url != null && !url.equals("")) {
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                webView.postUrl(url, loginForm);
            }
            reloadLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            return true;
        } else {
            reloadLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            return false;
        }
    }

    private class DiscuzWebViewClient extends WebViewClient {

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
            try {
                // Despite its name, this flag holds whether images load automatically. It is false
                // only before KitKat, as set in configWebSettings.
                boolean blockNetworkImage = webView.getSettings().getLoadsImagesAutomatically();
                if (!blockNetworkImage) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Replaces the broken page with an empty document before the reload screen and toast
            // are shown.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            reloadLayout.setVisibility(View.VISIBLE);
            showToast("加载失败");
            super.onReceivedError(view, errorCode, description, failingUrl);
            viewSwitcher.setDisplayedChild(1);
            // Stored so that onClick can tell a failed login page, which is posted again, from any
            // other page, which is loaded with GET.
            failedUrl = failingUrl;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

    }

    private class DiscuzChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            return super.onConsoleMessage(consoleMessage);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

        }

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Both reload controls are wired to this handler in initViews.
        switch (v.getId()) {
            case R.id.iv_reloading:
                // A null Bundle makes loadContent post the login form afresh.
                loadContent(null);
                break;
            case R.id.bn_reload:
                if (!TextUtils.isEmpty(failedUrl)){
                    viewSwitcher.setDisplayedChild(0);
                    // Comparing with url decides whether the credentials must be sent again.
                    if (failedUrl.equals(url)) {
                        webView.postUrl(url, loginForm);
                    } else {
                        webView.loadUrl(failedUrl);
                    }
                }
                break;
            default:
                break;
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.discuzfragment_layout, null);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // The WebView is detached from its parent before destroy, and both fields are nulled so
        // the destroyed view is not touched again.
        webContainer.removeAllViews();
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        webContainer = null;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DiscuzFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DiscuzFragment");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the WebView history into the same Bundle that loadContent later passes to
        // restoreState.
        webView.saveState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so initViews has already created the WebView and found the
        // layouts that initData uses.
        initData(savedInstanceState);
    }

}
