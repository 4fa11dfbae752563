/*
 * Builds, shows and sizes the app's dialogs: loading spinners, notices, choice and hint dialogs, a
 * start guide, and a tip dialog that embeds a WebView. Dialogs that must not appear twice live in
 * static slots, and each show method first checks the slot's isShowing() and returns early while
 * that dialog is up. The loading slot works with activity, handler and dismissRunnable so that a
 * pending 15-second timeout can close it later. Most methods call show() first and then resize the
 * window through setDialogSize, using fractions of the display of HomeActivity.instance.
 */
package com.wellarix.smartpregnancy.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.HomeActivity;
import com.wellarix.smartpregnancy.activity.SmartPregnancyApplication;
import com.wellarix.smartpregnancy.entity.MeFragmentTipInfo;
import com.wellarix.smartpregnancy.prefs.AppFirstLoadPrefs;

/**
 * 对话框提示工具类
 */
public class DialogHelper {
	/**
	 * Activity passed to the latest showLoading or createLoadingDialog call; dismissLoadingDialog
	 * does nothing while it is null or finishing.
	 */
	public static Activity activity;
	/**
	 * Shared by showDeviceGuide and showNotifyDialog, so while either one's dialog is showing,
	 * both methods return without showing anything.
	 */
	public static Dialog primaryDialog;
	/**
	 * Used only by showNotifyBlDialog, so its dialog can appear alongside one held in
	 * primaryDialog.
	 */
	public static Dialog secondaryDialog;
	/**
	 * Set by showLoading and showLoadingWithTimeout; it is null after createLoadingDialog refuses
	 * a finishing activity.
	 */
	public static Dialog loadingDialog;
	/**
	 * Set by showTipDialog just before loadWebPage reads it; each new tip dialog replaces it.
	 */
	private static WebView webView;
	/**
	 * Read by every PageChromeClient, so progress from any tip WebView moves the bar of the most
	 * recent tip dialog.
	 */
	private static ProgressBar loadingProgress;
	/**
	 * Created with the no-argument constructor, so it posts to the Looper of the thread that
	 * initialises this class.
	 */
	private static Handler handler = new Handler();
	/**
	 * One shared instance, so handler.removeCallbacks(dismissRunnable) cancels exactly the timeout
	 * posted by showLoadingWithTimeout.
	 */
	private static Runnable dismissRunnable = new Runnable() {
		@Override
		public void run() {
			dismissLoadingDialog();
		}
	};

	/**
	 * Set Dialog Size
	 * 
	 * @param ac
	 * @param dialog
	 * @param widthScale
	 * @param heightScale
	 */
	private static void setDialogSize(Activity ac, Dialog dialog, double widthScale, double heightScale) {
		// Scales the window to fractions of the activity's display; on a 1080×1920 display,
		// widthScale 0.48 and heightScale 0.25 give 518 (518.4 truncated by the int cast) by 480
		// pixels.
		Display d = ac.getWindowManager().getDefaultDisplay();
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		params.height = (int) (d.getHeight() * heightScale);
		params.width = (int) (d.getWidth() * widthScale);
		dialogWindow.setAttributes(params);
	}

	/**
	 * dismiss LoadingDialog
	 */
	public static void dismissLoadingDialog() {
		// Both checks must pass for anything to happen; if the dialog is already gone, the pending
		// callback is left in the queue and later finds nothing to close.
		if (activity != null && !activity.isFinishing()) {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				// A pending timeout is cleared when this method closes the dialog or a new loading
				// dialog is shown; closing it with the back key leaves dismissRunnable queued until then.
				handler.removeCallbacks(dismissRunnable);
			}
		}
	}

	/**
	 * 页面WEB处理类
	 * 
	 */
	private static class PageChromeClient extends WebChromeClient {

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			return super.onConsoleMessage(consoleMessage);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar is reset and made visible on every callback, so a new load after one that
			// finished shows the bar again.
			loadingProgress.setProgress(0);
			loadingProgress.setVisibility(View.VISIBLE);
			// newProgress runs from 0 to 100; with 40, the bar is set to 40000 and then raised by
			// 40, and ProgressBar clamps both values to its max.
			loadingProgress.setProgress(newProgress * 1000);
			loadingProgress.incrementProgressBy(newProgress);
			// Only a full load hides the bar; a page that stops short of 100 leaves it visible.
			if (newProgress == 100) {
				loadingProgress.setVisibility(View.GONE);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

	}

	/**
	 * 处理WEBVIEW启动地址方法
	 * 
	 */
	private static class PageViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every link inside this same WebView, and returning true stops the system from
			// handling the URL itself.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	/**
	 * Requires webView to be set first; showTipDialog assigns it from the dialog layout before
	 * calling this method.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private static void loadWebPage(String url) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);
		// 载入一个网页
		webView.loadUrl(url);
		// 设置Web视图
		webView.setWebViewClient(new PageViewClient());
		webView.setWebChromeClient(new PageChromeClient());
		// 获取触摸焦点
		webView.requestFocus();
	}

	/**
	 * 显示设备使用指南
	 * 
	 * @param context
	 */
	public static void showDeviceGuide(final Context context) {
		// Returns while primaryDialog is showing; otherwise the slot is replaced with a new guide
		// dialog.
		if (primaryDialog != null && primaryDialog.isShowing()) {
			return;
		}
		primaryDialog = new Dialog(context, R.style.MyDialogStyle);
		primaryDialog.setContentView(R.layout.activity_device_guide);

		Button btnKnow = (Button) primaryDialog.findViewById(R.id.btn_know);
		// The button only dismisses the slot's current dialog, so it has no effect on any other
		// dialog.
		btnKnow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (primaryDialog != null) {
					primaryDialog.dismiss();
				}
			}
		});

		primaryDialog.setCancelable(true);
		primaryDialog.setCanceledOnTouchOutside(true);
		primaryDialog.show();

		// The cast requires context to be an Activity, and only the width is changed (85%, so 918
		// of 1080 pixels); the height comes from the layout.
		Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
		Window dialogWindow = primaryDialog.getWindow();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		params.width = (int) (d.getWidth() * 0.85);
		dialogWindow.setAttributes(params);
	}

	/**
	 * 显示加载环架
	 * 
	 * @param context
	 */
	public static void showLoading(Context context, String text) {
		// Unlike showLoadingWithTimeout, this dialog gets no timeout, and any earlier timeout is
		// removed so that it cannot close this new dialog.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			return;
		}
		handler.removeCallbacks(dismissRunnable);
		loadingDialog = new Dialog(context, R.style.DialogNoTitleTransparent);

		loadingDialog.setContentView(R.layout.custom_dialog_loading);

		TextView tvContent = (TextView) loadingDialog.findViewById(R.id.tv_loading_content);
		tvContent.setText(text);

		// Back closes it but an outside touch does not; closing it with back leaves no timeout
		// behind, since none was posted.
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);

		// activity is updated before the finishing check; if the activity is finishing,
		// loadingDialog still holds the unshown dialog, and because isShowing() is false, the next
		// call is not blocked.
		activity = (Activity) context;
		if (activity.isFinishing()) {
			return;
		}
		loadingDialog.show();
		setDialogSize(activity, loadingDialog, 0.48, 0.25);
	}

	/**
	 * 显示提示对话框
	 * 
	 * @param context
	 * @param content
	 */
	public static void showNotifyDialog(Context context, String title, String content, int resid) {
		if (primaryDialog != null && primaryDialog.isShowing()) {
			return;
		}
		// A new dialog is created only when none is showing in the slot, so a second notice is
		// dropped rather than queued.
		primaryDialog = new Dialog(context, R.style.DialogNoTitleTransparent);
		primaryDialog.setContentView(R.layout.custom_dialog_notify);
		primaryDialog.findViewById(R.id.img_icon).setBackgroundResource(resid);
		TextView tvTitle = (TextView) primaryDialog.findViewById(R.id.tv_title);
		tvTitle.setText(title);
		TextView tvContent = (TextView) primaryDialog.findViewById(R.id.tv_content);
		tvContent.setText(content);

		Button btnOK = (Button) primaryDialog.findViewById(R.id.btn_sure);
		btnOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (primaryDialog != null) {
					primaryDialog.dismiss();
				}
			}
		});

		primaryDialog.setCancelable(true);
		primaryDialog.setCanceledOnTouchOutside(true);

		// The cast requires an Activity; the dialog is built but never shown when that activity is
		// finishing.
		if (((Activity) context).isFinishing()) {
			return;
		}
		primaryDialog.show();
		// Two screens, matched by the context's simple class name, get a narrow, tall window (35%
		// by 60%); all others get 65% by 37%, always measured on HomeActivity.instance's display.
		if ("BBT_HistoryActivity".equals(context.getClass().getSimpleName())
				|| "BBT_SVActivity".equals(context.getClass().getSimpleName())) {
			setDialogSize(HomeActivity.instance, primaryDialog, 0.35, 0.6);
		} else {
			setDialogSize(HomeActivity.instance, primaryDialog, 0.65, 0.37);
		}
	}

	/**
	 * Same flow and sizing as showNotifyDialog, but with its own layout and the secondaryDialog
	 * slot, so it can be shown over a primary notice.
	 */
	public static void showNotifyBlDialog(Context context, String title, String content, int resid) {
		if (secondaryDialog != null && secondaryDialog.isShowing()) {
			return;
		}
		secondaryDialog = new Dialog(context, R.style.DialogNoTitleTransparent);
		secondaryDialog.setContentView(R.layout.custom_dialog_notify_bl);
		secondaryDialog.findViewById(R.id.img_icon).setBackgroundResource(resid);
		TextView tvTitle = (TextView) secondaryDialog.findViewById(R.id.tv_title);
		tvTitle.setText(title);
		TextView tvContent = (TextView) secondaryDialog.findViewById(R.id.tv_content);
		tvContent.setText(content);
		Button btnOK = (Button) secondaryDialog.findViewById(R.id.btn_sure);
		btnOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (secondaryDialog != null) {
					secondaryDialog.dismiss();
				}
			}
		});

		secondaryDialog.setCancelable(true);
		secondaryDialog.setCanceledOnTouchOutside(true);
		if (((Activity) context).isFinishing()) {
			return;
		}
		secondaryDialog.show();
		if ("BBT_HistoryActivity".equals(context.getClass().getSimpleName())
				|| "BBT_SVActivity".equals(context.getClass().getSimpleName())) {
			setDialogSize(HomeActivity.instance, secondaryDialog, 0.35, 0.6);
		} else {
			setDialogSize(HomeActivity.instance, secondaryDialog, 0.65, 0.37);
		}
	}

	/**
	 * 显示选择对话框
	 * 
	 * @param context
	 * @param title
	 */
	private static Dialog showChooseDialog(Context context, String title, int resid,
			android.view.View.OnClickListener sureListener, android.view.View.OnClickListener cancelListener) {
		// The sure and cancel listeners are attached as given and do not dismiss the dialog, so
		// callers close it through the returned reference; outside touch and back also close it.
		Dialog dialog = new Dialog(context, R.style.DialogNoTitleTransparent);

		dialog.setContentView(R.layout.custom_dialog_choose);
		dialog.findViewById(R.id.img_choose_icon).setBackgroundResource(resid);
		TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_choose_title);
		tvTitle.setText(title);

		ImageView tvSure = (ImageView) dialog.findViewById(R.id.img_choose_sure);
		tvSure.setOnClickListener(sureListener);

		ImageView tvLater = (ImageView) dialog.findViewById(R.id.img_choose_cancel);
		tvLater.setOnClickListener(cancelListener);

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		dialog.show();
		setDialogSize(HomeActivity.instance, dialog, 0.75, 0.45);
		return dialog;
	}

	/**
	 * 显示开始引导
	 * 
	 * @param context
	 */
	public static Dialog showStartGuide(final Context context) {
		// Only the home_i_know button closes this dialog, because back and outside touch are
		// disabled; the button also stores the first-home flag as false before dismissing.
		final Dialog dialog = new Dialog(context, R.style.style_dialog);

		dialog.setContentView(R.layout.dialog_start_guide);
		dialog.findViewById(R.id.home_i_know).setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppFirstLoadPrefs.setFirstHome(context, false);
				dialog.dismiss();
			}
		});

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// Scales of 1 and 1 make the window fill the whole display.
		setDialogSize(HomeActivity.instance, dialog, 1, 1);
		return dialog;
	}

	/**
	 * 显示健康状态提示
	 * @param context
	 * @param resid

	 * @return
	 */
	public static Dialog showHealthStatusHint(Context context, int resid, String top, String content, android.view.View.OnClickListener onClickListener) {
		// Not cancelable, so the caller's button_ok listener is the only way the dialog gets
		// closed.
		final Dialog dialog = new Dialog(context, R.style.DialogNoTitle);
		dialog.setContentView(R.layout.dialog_health_status_hint);
		ImageView mImageView = (ImageView) dialog.findViewById(R.id.imageview_icon);
		TextView mTextView_top = (TextView) dialog.findViewById(R.id.textview_titel);
		TextView mTextView_content = (TextView) dialog.findViewById(R.id.textview_content);
		mImageView.setImageResource(resid);
		mTextView_top.setText(top);
		mTextView_content.setText(content);
		dialog.findViewById(R.id.button_ok).setOnClickListener(onClickListener);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// The window type is set before show(), because show() adds the window with the type it
		// has at that moment.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();

		// Sizes against the application context's display instead of HomeActivity.instance, giving
		// 75% of the width and 60% of the height.
		WindowManager mWindowManager = (WindowManager) SmartPregnancyApplication.appContext.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = mWindowManager.getDefaultDisplay();
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		params.height = (int) (mDisplay.getHeight() * 0.6);
		params.width = (int) (mDisplay.getWidth() * 0.75);
		dialogWindow.setAttributes(params);

		return dialog;
	}

	/**
	 * 显示加载环架
	 * 
	 * @param context
	 */
	public static Dialog createLoadingDialog(Context context, String text, int timeOut) {

		// Cannot be closed by back or outside touch; it stays until dismissLoadingDialog or the
		// caller dismisses it.
		Dialog dialog = new Dialog(context, R.style.DialogNoTitleTransparent);

		dialog.setContentView(R.layout.custom_dialog_loading);

		TextView tvContent = (TextView) dialog.findViewById(R.id.tv_loading_content);
		tvContent.setText(text);

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		// Also records the activity, which lets dismissLoadingDialog close this dialog once it is
		// stored in loadingDialog; a finishing activity yields null and no dialog.
		activity = (Activity) context;
		if (activity.isFinishing()) {
			return null;
		}
		dialog.show();
		setDialogSize(activity, dialog, 0.48, 0.25);

		return dialog;
	}

	/**
	 * 显示没有网路连接提示对话框
	 * @param context

	 * @return
	 */
	public static Dialog showNoNetworkDialog(Context context, android.view.View.OnClickListener onClickListener) {
		// Not cancelable; the caller's button_ok listener must dismiss it through the returned
		// reference.
		final Dialog dialog = new Dialog(context, R.style.smart_dialog_baseinfo);
		dialog.setContentView(R.layout.dialog_nonetwork);
		dialog.findViewById(R.id.button_ok).setOnClickListener(onClickListener);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		WindowManager mWindowManager = (WindowManager) SmartPregnancyApplication.appContext.getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = mWindowManager.getDefaultDisplay();
		Window dialogWindow = dialog.getWindow();
		Point p = new Point();
		mDisplay.getSize(p);
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		// 25% of the display height by 75% of its width; on 1080×1920 that is 480 by 810 pixels.
		params.height = (int) (mDisplay.getHeight() * 0.25);
		params.width = (int) (mDisplay.getWidth() * 0.75);
		dialogWindow.setAttributes(params);

		return dialog;

	}

	/**
	 * 显示加载环架,设置超时时间
	 * 
	 * @param context
	 */
	public static void showLoadingWithTimeout(Context context, String text, int timeOut) {
		// Does nothing while a loading dialog is showing, so the first timeout stays in force.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			return;
		}
		// Cancels any earlier pending timeout before the new dialog replaces loadingDialog.
		handler.removeCallbacks(dismissRunnable);
		loadingDialog = createLoadingDialog(context, text, timeOut);
		// After 15000 ms, dismissLoadingDialog closes whatever loadingDialog is showing then; if
		// createLoadingDialog returned null, the callback finds nothing to close.
		handler.postDelayed(dismissRunnable, 15 * 1000);
	}

	/**
	 * 显示修正提示
	 * @param context

	 * @param onClickListener
	 * @return
	 */
	public static Dialog showReviseHint(Context context, android.view.View.OnClickListener onClickListener) {
		// Uses the same layout as showRecedentHint and showPeriodAccuracyHint; here button_clear
		// is hidden, leaving a single button with the caller's listener.
		final Dialog dialog = new Dialog(context, R.style.DialogNoTitle);
		dialog.setContentView(R.layout.dialog_revise_hint);
		ImageView mImageView = (ImageView) dialog.findViewById(R.id.imageview_icon);
		TextView mTextView_top = (TextView) dialog.findViewById(R.id.textview_top);
		TextView mTextView_content = (TextView) dialog.findViewById(R.id.textview_content);
		mImageView.setImageResource(R.drawable.icon_03);
		mTextView_top.setText("主人, 我想我还不够了解你");
		mTextView_content.setText("可不可以记一下这个月的月经时间");
		dialog.findViewById(R.id.button_clear).setVisibility(View.GONE);
		Button mButton = (Button) dialog.findViewById(R.id.button_ok);
		mButton.setBackgroundColor(context.getResources().getColor(R.color.color_bn_persevering_bg));
		mButton.setText("好吧, 记住哦");
		mButton.setTextColor(context.getResources().getColor(R.color.black));
		mButton.setOnClickListener(onClickListener);
		// setCanceledOnTouchOutside(true) on a framework Dialog turns cancelable back on, so back
		// and outside touch both close this dialog.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(true);

		dialog.show();
		setDialogSize(HomeActivity.instance, dialog, 0.75, 0.5);

		return dialog;
	}

	/**
	 * 显示坚持提示
	 * @param context
	 * @param onClickListener
	 * @return
	 */
	public static Dialog showPerseveringHint(Context context, android.view.View.OnClickListener onClickListener) {
		// Sets only the top text and button of its own layout; any content text comes from that
		// layout.
		final Dialog dialog = new Dialog(context, R.style.DialogNoTitle);
		dialog.setContentView(R.layout.dialog_persevering_hint);
		ImageView mImageView = (ImageView) dialog.findViewById(R.id.imageview_icon);
		TextView mTextView_top = (TextView) dialog.findViewById(R.id.textview_top);

		mImageView.setImageResource(R.drawable.icon_02);
		mTextView_top.setText("主人,我会更加努力工作的");

		Button mButton = (Button) dialog.findViewById(R.id.button_ok);
		mButton.setBackgroundColor(context.getResources().getColor(R.color.color_bn_persevering_bg));
		mButton.setText("再接再厉哦");
		mButton.setTextColor(context.getResources().getColor(R.color.black));
		mButton.setOnClickListener(onClickListener);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(true);

		dialog.show();
		setDialogSize(HomeActivity.instance, dialog, 0.75, 0.5);

		return dialog;
	}

	/**
	 * 显示下不为例提示
	 * @param context

	 * @param onClickListener
	 * @return
	 */
	public static Dialog showRecedentHint(Context context, android.view.View.OnClickListener onClickListener) {
		// Same layout and flow as showReviseHint, with a different icon, text and button colour;
		// the text colour is not set, so the layout's own colour applies.
		final Dialog dialog = new Dialog(context, R.style.DialogNoTitle);
		dialog.setContentView(R.layout.dialog_revise_hint);
		ImageView mImageView = (ImageView) dialog.findViewById(R.id.imageview_icon);
		TextView mTextView_top = (TextView) dialog.findViewById(R.id.textview_top);
		TextView mTextView_content = (TextView) dialog.findViewById(R.id.textview_content);

		mImageView.setImageResource(R.drawable.icon_04);
		mTextView_top.setText("主人对不起!我不够了解你");
		mTextView_content.setText("告诉我最近一次月经周期,好吗?");
		dialog.findViewById(R.id.button_clear).setVisibility(View.GONE);
		Button mButton = (Button) dialog.findViewById(R.id.button_ok);
		mButton.setBackgroundColor(context.getResources().getColor(R.color.color_bn_recedent_bg));
		mButton.setText("下不为例哦");
		mButton.setOnClickListener(onClickListener);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(true);

		dialog.show();
		setDialogSize(HomeActivity.instance, dialog, 0.75, 0.5);

		return dialog;
	}

	/**
	 * 显示提示月经精确认定
	 * 
	 * @param context
	 * @param onClickListener_clear
	 * @param onClickListener_ok
	 * @return
	 */
	public static Dialog showPeriodAccuracyHint(Context context, android.view.View.OnClickListener onClickListener_clear,
			android.view.View.OnClickListener onClickListener_ok) {
		// Both buttons stay visible and call the caller's listeners, and neither listener is
		// wrapped to dismiss the dialog.
		final Dialog dialog = new Dialog(context, R.style.DialogNoTitle);
		dialog.setContentView(R.layout.dialog_revise_hint);
		ImageView mImageView = (ImageView) dialog.findViewById(R.id.imageview_icon);
		TextView mTextView_top = (TextView) dialog.findViewById(R.id.textview_top);
		TextView mTextView_content = (TextView) dialog.findViewById(R.id.textview_content);

		mImageView.setImageResource(R.drawable.icon_01);
		mTextView_top.setText("主人,这个月的月经日判断准确吗");
		mTextView_content.setText("实际误差 ≤ 3天");
		dialog.findViewById(R.id.button_clear).setOnClickListener(onClickListener_clear);
		dialog.findViewById(R.id.button_ok).setOnClickListener(onClickListener_ok);

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(true);

		dialog.show();
		setDialogSize(HomeActivity.instance, dialog, 0.75, 0.5);

		return dialog;
	}

	/**
	 * A null tip only shows a toast; no dialog is created.
	 */
	public static void showTipDialog(Context context, MeFragmentTipInfo info) {
		if (info == null) {
			Toast.makeText(context, "TIP is NULL.", Toast.LENGTH_SHORT).show();
			return;
		}

		Dialog dialog = new Dialog(context, R.style.DialogNoTitle);
		dialog.setContentView(R.layout.custom_dialog_tip);
		dialog.setCancelable(true);
		TextView tvDate = (TextView) dialog.findViewById(R.id.tv_date);
		TextView tvMood = (TextView) dialog.findViewById(R.id.tv_mood);
		TextView tvSuitable = (TextView) dialog.findViewById(R.id.tv_suitable);
		TextView tvNotSuitable = (TextView) dialog.findViewById(R.id.tv_not_suitable);
		tvDate.setText(info.date);
		tvMood.setText(info.mood);
		tvSuitable.setText(info.suitable);
		tvNotSuitable.setText(info.notSuitable);
		// These statics are replaced before the page load starts, so the new WebView's client
		// callbacks drive this dialog's bar.
		loadingProgress = (ProgressBar) dialog.findViewById(R.id.progressbar);
		webView = (WebView) dialog.findViewById(R.id.wb);
		// The page load begins before the finishing check, so a finishing activity still starts
		// the request even though the dialog is never shown.
		loadWebPage(info.moodDescUrl);
		dialog.setCanceledOnTouchOutside(true);

		if (((Activity) context).isFinishing()) {
			return;
		}
		dialog.show();

		// The dialog is not returned or stored, so it closes only through back or an outside
		// touch; it takes 90% by 55% of HomeActivity.instance's display.
		setDialogSize(HomeActivity.instance, dialog, 0.9, 0.55);
	}
}
