/*
 * Shows a sleep summary card built from the grade and total minutes passed in the intent extras,
 * plays an entry animation, and shares a screenshot of the card through the UMeng social SDK.
 * onCreate reads the extras and the screen height, binds views, fills the texts and starts the
 * animation chain. A figure drops in while the main layout fades in, then the bottom layout slides
 * up, and the end of the fade reveals the texts and fades them in. A share click hides the share
 * row, saves a screenshot and shares it. The listener restores the row and dismisses the loading
 * dialog.
 */
package com.wellarix.smartpregnancy.activity.health;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.BaseActivity;
import com.wellarix.smartpregnancy.utils.AppActivityStack;
import com.wellarix.smartpregnancy.utils.CommonUtils;
import com.wellarix.smartpregnancy.utils.ResourceUtils;
import com.wellarix.smartpregnancy.utils.ScreenshotUtils;
import com.wellarix.smartpregnancy.utils.StatusBarUtil;
import com.wellarix.smartpregnancy.widget.DialogHelper;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;

public class SleepShareActivity extends BaseActivity {
	private ImageButton backButton;
	private ImageView menView;
	private TextView timeText;
	private TextView hourText;
	private TextView hourText2;
	private TextView minuteText;
	private TextView minuteText2;
	private TextView nineNumText;
	private TextView nineText;
	private TextView jietText;
	private TextView psqiText;

	private TextView qqText;
	private TextView weixinText;
	private TextView paText;
	private TextView weiboText;
	private LinearLayout bottomLayout;
	private RelativeLayout mengBjLayout;
	/**
	 * Display height in pixels, set in onCreate before startMengMoveAnimator reads it for start
	 * and end positions.
	 */
	private float screenHeight;
	private LinearLayout mineLayout;
	/**
	 * Sleep grade from the extras; empty or null means no data was recorded.
	 */
	private String sleepState = "";
	private TextView shareText;
	private LinearLayout shareLayout;
	/**
	 * Total sleep in minutes, as getHour and getMinute treat it; stays 0 when the extra is absent.
	 */
	private int totelTime = 0;

	private ObjectAnimator mengMoveDownAnimator;
	private ObjectAnimator fadeAnima1;
	private ObjectAnimator fadeAnima2;
	private ObjectAnimator fadeAnima3;
	private ObjectAnimator fadeAnima4;
	private ObjectAnimator fadeAnima5;
	private ObjectAnimator fadeAnima6;
	private ObjectAnimator fadeAnima7;
	private AnimatorSet fadeSet;
	private ObjectAnimator fadeAnimator;
	private AnimatorSet moveSet;
	private ObjectAnimator moveMineAnimator;
	/**
	 * Whole hours by integer division; under 60 minutes gives 0. For example, 135 gives 2.
	 */
	private int getHour(int mins) {
		int hour = 0;
		if (mins < 60) {
			return 00;
		} else {
			hour = mins / 60;
		}

		return hour;
	}

	/**
	 * Leftover minutes after whole hours. For example, 135 gives 135 - 2*60 = 15, the same as mins
	 * % 60 for non-negative input.
	 */
	private int getMinute(int mins) {
		int minute = 0;
		if (mins < 60) {
			return mins;
		} else {
			minute = mins - ((int) mins / 60) * 60;
		}

		return minute;
	}

	/**
	 * Picks the headline, tip and background from the grade. A non-empty grade outside the three
	 * handled values sets only the grade text and keeps the layout's other texts and background.
	 */
	private void showCorrectDatas() {
		if (!TextUtils.isEmpty(sleepState)) {
			nineNumText.setText(sleepState);
			if ("优".equals(sleepState)) {
				jietText.setText("睡够八小时，健康每一天!");
				psqiText.setText("小贴士：注意睡前尽量少饮水，小心第二天眼肿哦!");
				mengBjLayout.setBackgroundResource(R.drawable.icon_sleep_share_excellent_bg);

			} else if ("良".equals(sleepState)) {
				jietText.setText("杜绝熬夜，早睡早起，从我做起!");
				psqiText.setText("小贴士：熬夜伤肝伤肾，11点前坚持钻被窝!");
				mengBjLayout.setBackgroundResource(R.drawable.icon_sleep_share_good_bg);

			} else if ("差".equals(sleepState)) {
				jietText.setText("没睡好吗？今晚早点睡吧!");
				psqiText.setText("小贴士：睡眠不足可是女人的天敌哦!");
				mengBjLayout.setBackgroundResource(R.drawable.icon_sleep_share_bad_bg);
			}

		} else {
			jietText.setText("要注意佩戴设备哟!");
			psqiText.setText("小贴士：佩戴设备才能够正常监测哟!");
			nineNumText.setText("无");
			mengBjLayout.setBackgroundResource(R.drawable.icon_sleep_share_not_bg);
		}

		// Zero shows "00" for both fields, but other values are not padded; 425 minutes shows "7"
		// and "5".
		if (totelTime != 0) {
			hourText.setText(getHour(totelTime) + "");
			minuteText.setText(getMinute(totelTime) + "");
		} else {
			hourText.setText("00");
			minuteText.setText("00");
		}
		// Started only after the texts are filled, and always from here, so the animators exist
		// whenever onDestroy runs after onCreate.
		startMengMoveAnimator();

	}

	/**
	 * Hides the figure, the time and grade texts and the bottom layout; the animation listeners
	 * make them visible again later.
	 */
	private void bindViews() {
		backButton = (ImageButton) findViewById(R.id.imagebutton_back);
		menView = (ImageView) findViewById(R.id.imageview_figure);
		mineLayout = (LinearLayout) findViewById(R.id.linearlayout);
		menView.setVisibility(View.GONE);

		timeText = (TextView) findViewById(R.id.tv_time);
		hourText = (TextView) findViewById(R.id.tv_number_hour);
		hourText2 = (TextView) findViewById(R.id.tv_hour);
		minuteText = (TextView) findViewById(R.id.tv_number_minute);
		minuteText2 = (TextView) findViewById(R.id.tv_minute);
		nineText = (TextView) findViewById(R.id.tv_sleep_mass);
		nineNumText = (TextView) findViewById(R.id.tv_sleep_mass_state);
		jietText = (TextView) findViewById(R.id.tv_health_remind);
		psqiText = (TextView) findViewById(R.id.tv_tips);

		qqText = (TextView) findViewById(R.id.tv_qq);
		weixinText = (TextView) findViewById(R.id.tv_weixin);
		paText = (TextView) findViewById(R.id.tv_pal);
		weiboText = (TextView) findViewById(R.id.tv_weibo);

		bottomLayout = (LinearLayout) findViewById(R.id.linearlayout_buttom);
		bottomLayout.setVisibility(View.GONE);
		timeText.setVisibility(View.GONE);
		hourText.setVisibility(View.GONE);
		minuteText.setVisibility(View.GONE);
		hourText2.setVisibility(View.GONE);
		minuteText2.setVisibility(View.GONE);
		nineText.setVisibility(View.GONE);
		nineNumText.setVisibility(View.GONE);
		mengBjLayout = (RelativeLayout) findViewById(R.id.relativelayout_bg);
		shareText = (TextView) findViewById(R.id.tv_share);
		shareLayout = (LinearLayout) findViewById(R.id.ll_bottom_share_group);
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);

		qqText.setOnClickListener(this);
		weixinText.setOnClickListener(this);
		paText.setOnClickListener(this);
		weiboText.setOnClickListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sleep_share);
		StatusBarUtil.setColor(SleepShareActivity.this, Color.parseColor("#ff94a3"), 0);
		if (getIntent() != null) {
			Bundle b = getIntent().getExtras();
			if (b != null) {
				// getString returns null when the key is missing, and the TextUtils.isEmpty check
				// in showCorrectDatas treats that like an empty grade.
				sleepState = b.getString("sleepState");
				totelTime = b.getInt("totelTime");
			}
		}

		// 获取屏幕的大小
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Must be read before showCorrectDatas, which starts the animation that uses it.
		screenHeight = metrics.heightPixels;
		bindViews();

		showCorrectDatas();

		bindListeners();

	}

	private void startMengMoveAnimator() {
		// Y moves from one screen height above the top to a third of the screen plus 8dp. On a
		// 1920 px screen at density 3, that runs from -1920 to 640 + 24 = 664.
		mengMoveDownAnimator = ObjectAnimator.ofFloat(menView, "Y", -screenHeight, screenHeight / 3
				+ CommonUtils.dip2px(this, 8.0f));
		mengMoveDownAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

		// 图像开始下移时显示
		mengMoveDownAnimator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);

				// The figure is made visible only as the drop begins, so it never shows at its
				// layout position first.
				menView.setVisibility(View.VISIBLE);

			}

		});

		// 布局淡入结束后显示文字和底部布局
		fadeAnimator = ObjectAnimator.ofFloat(mineLayout, "alpha", 0f, 1f);
		fadeAnimator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {

				timeText.setVisibility(View.VISIBLE);
				hourText.setVisibility(View.VISIBLE);
				minuteText.setVisibility(View.VISIBLE);
				hourText2.setVisibility(View.VISIBLE);
				minuteText2.setVisibility(View.VISIBLE);
				nineText.setVisibility(View.VISIBLE);
				nineNumText.setVisibility(View.VISIBLE);

				// 变化文字
				startTextAnimation();

				bottomLayout.setVisibility(View.VISIBLE);
			}
		});

		// 底部布局从屏幕下方移入
		moveMineAnimator = ObjectAnimator.ofFloat(bottomLayout, "translationY", screenHeight + CommonUtils.dip2px(this, 10.0f),
				bottomLayout.getHeight());

		moveSet = new AnimatorSet();
		// The drop and the fade start together, and the bottom slide starts after the fade.
		// setDuration applies 800 ms to each child, so the sequence takes about 1600 ms.
		moveSet.play(mengMoveDownAnimator).with(fadeAnimator);
		moveSet.play(fadeAnimator).before(moveMineAnimator);
		moveSet.setDuration(800);
		moveSet.start();

	}

	//文字变化动画
	private void startTextAnimation() {
		fadeAnima1 = ObjectAnimator.ofFloat(timeText, "alpha", 0f, 1f);

		fadeAnima2 = ObjectAnimator.ofFloat(hourText, "alpha", 0f, 1f);

		fadeAnima3 = ObjectAnimator.ofFloat(minuteText, "alpha", 0f, 1f);

		fadeAnima4 = ObjectAnimator.ofFloat(hourText2, "alpha", 0f, 1f);

		fadeAnima5 = ObjectAnimator.ofFloat(minuteText2, "alpha", 0f, 1f);

		fadeAnima6 = ObjectAnimator.ofFloat(nineText, "alpha", 0f, 1f);

		fadeAnima7 = ObjectAnimator.ofFloat(nineNumText, "alpha", 0f, 1f);

		fadeSet = new AnimatorSet();

		// The chained with() calls make all seven fades start together, each lasting 300 ms.
		fadeSet.play(fadeAnima1).with(fadeAnima2);
		fadeSet.play(fadeAnima2).with(fadeAnima3);
		fadeSet.play(fadeAnima3).with(fadeAnima4);
		fadeSet.play(fadeAnima4).with(fadeAnima5);
		fadeSet.play(fadeAnima5).with(fadeAnima6);
		fadeSet.play(fadeAnima6).with(fadeAnima7);

		fadeSet.setDuration(300);
		fadeSet.start();

	}
	/**
	 * Every outcome (result, error or cancel) restores the share row and dismisses the loading
	 * dialog opened in onStart.
	 */
	private UMShareListener shareListener = new UMShareListener() {

        @Override
        public void onStart(SHARE_MEDIA arg0) {
        	DialogHelper.showLoadingWithTimeout(SleepShareActivity.this, "正在加载....", R.drawable.loading_dialog);

        }

        @Override
        public void onResult(SHARE_MEDIA arg0) {
           setShareLoading(true);
           DialogHelper.dismissLoadingDialog();
            Toast.makeText(SleepShareActivity.this, "分享成功", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA arg0, Throwable arg1) {
            setShareLoading(true);
            DialogHelper.dismissLoadingDialog();

            Toast.makeText(SleepShareActivity.this, "分享失败", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA arg0) {
            setShareLoading(true);
            DialogHelper.dismissLoadingDialog();
        }
    };


    private boolean isAppInstalled(SHARE_MEDIA media) {
        return UMShareAPI.get(ResourceUtils.getAppContext()).isInstall(this, media);
    }
    /**
     * false hides the share row and its label so they stay out of the screenshot; true brings them
     * back.
     */
    private void setShareLoading(boolean showIcon) {
    	if(showIcon) {
    		shareLayout.setVisibility(View.VISIBLE);
    		shareText.setVisibility(View.VISIBLE);
    	}else {
    		shareLayout.setVisibility(View.GONE);
    		shareText.setVisibility(View.GONE);
    	}

	}
    
    private void shareImage(SHARE_MEDIA platform) {
        // An empty path means no screenshot was saved, so the row is restored and nothing is
        // shared.
        String imgPath = ScreenshotUtils.saveScreenshot(app, this);
        if (!TextUtils.isEmpty(imgPath)) {

            UMImage image = new UMImage(this, new File(imgPath));
            // The launcher icon serves as the thumbnail for the shared image.
            UMImage thumb = new UMImage(this, R.drawable.ic_launcher);
            image.setThumb(thumb);
            new ShareAction(this).setPlatform(platform).withMedia(image).setCallback(shareListener)
                    .share();
        } else {
            setShareLoading(true);
        }
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards results to UMShareAPI so the SDK can finish the share and call shareListener
		// after the target app returns.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// These exist whenever onCreate has completed, since showCorrectDatas always builds them.
		mengMoveDownAnimator.cancel();
		fadeAnimator.cancel();
		moveMineAnimator.cancel();
		moveSet.cancel();

		// 文字动画只在布局淡入结束后才创建
		if (fadeSet != null) {
			fadeAnima1.cancel();
			fadeAnima2.cancel();
			fadeAnima3.cancel();
			fadeAnima4.cancel();
			fadeAnima5.cancel();
			fadeAnima6.cancel();
			fadeAnima7.cancel();

			fadeSet.cancel();
		}
		// Lets the share SDK free what it holds for this activity.
		UMShareAPI.get(this).release();
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.imagebutton_back:
			AppActivityStack.getInstance().finishActivity(this);
			break;

		case R.id.tv_qq:
			if (isAppInstalled(SHARE_MEDIA.QQ)) {
				// Hiding the row before shareImage keeps it out of the captured image.
				setShareLoading(false);
				shareImage(SHARE_MEDIA.QQ);
			} else {
				
				showToast("请先安装QQ客户端");
			}

			break;
		case R.id.tv_weixin:
			if (isAppInstalled(SHARE_MEDIA.WEIXIN)) {
				setShareLoading(false);
				shareImage(SHARE_MEDIA.WEIXIN);
			} else {
				
				showToast("请先安装微信客户端");
			}

			break;
		case R.id.tv_pal:

			// Moments posting goes through the WeChat client, so the WeChat install check gates it
			// too.
			if (isAppInstalled(SHARE_MEDIA.WEIXIN)) {
				setShareLoading(false);
				shareImage(SHARE_MEDIA.WEIXIN_CIRCLE);
			} else {
				
				showToast("请先安装微信客户端");
			}

			break;
		case R.id.tv_weibo:

			if (isAppInstalled(SHARE_MEDIA.SINA)) {
				setShareLoading(false);
				shareImage(SHARE_MEDIA.SINA);
			} else {
				showToast("请先安装新浪微博客户端");
			}

			break;

		default:
			break;
		}
	}

}
