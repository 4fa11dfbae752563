/*
 * Shows a fixed four-section product and software questionnaire in a sticky-header list and sends
 * it, with free text, QQ and phone, from a bottom dialog. onCreate sets up the list view, then
 * builds the items and hands the same list instance to the adapter. The right title button opens
 * the dialog, whose OK button calls submitFeedBack. That method reads each item's id and current
 * value from the shared list, packs them with the free text into one JSON string and posts it on
 * an AsyncTask. A "0" return code closes the dialog and the activity.
 */
package com.wellarix.smartpregnancy.activity.commensetting;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.BaseViewActivity;
import com.wellarix.smartpregnancy.activity.SmartPregnancyApplication;
import com.wellarix.smartpregnancy.adapter.PublicFeedbackAdapter;
import com.wellarix.smartpregnancy.entity.PostFeedBackBean;
import com.wellarix.smartpregnancy.entity.PublicFeedBackBean;
import com.wellarix.smartpregnancy.entity.UserLoginInfo;
import com.wellarix.smartpregnancy.entity.net.BaseResponsBean;
import com.wellarix.smartpregnancy.network.WellarixApi;
import com.wellarix.smartpregnancy.utils.AppActivityStack;
import com.wellarix.smartpregnancy.utils.CommonUtils;
import com.wellarix.smartpregnancy.widget.DialogHelper;
import com.wellarix.smartpregnancy.widget.stickylistheaders.StickyListHeadersListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 公共反馈
 *
 */
public class PublicFeedBackActivity extends BaseViewActivity {

	private StickyListHeadersListView stickyListView;

	private PublicFeedbackAdapter listAdapter;

	/**
	 * Questionnaire items in section order, built in loadFeedBackItems and read again at submit
	 * time for each item's id and current value.
	 */
	private List<PublicFeedBackBean> feedBackItems;

	/**
	 * The three inputs and the button are bound only in showFeedBackDialog, so submitFeedBack may
	 * run only after a dialog has been built.
	 */
	private EditText contentEdit;

	private EditText qqEdit;

	private EditText phoneEdit;

	private Button okButton;

	/**
	 * Latest dialog opened; each right-button click replaces it, and only this one is dismissed
	 * after a successful submit.
	 */
	private Dialog feedBackDialog;

	private String content;

	private String qqNumber;

	private String phoneNumber;

	/**
	 * Copies every item into a key/value pair, adds the request parameters, validates the inputs,
	 * then sends everything asynchronously; a validation failure returns early and leaves the
	 * dialog open.
	 */
	private void submitFeedBack() {
		final List<PostFeedBackBean> mItems = new ArrayList<PostFeedBackBean>();
		PostFeedBackBean itemBean;
		for (int i = 0; i < feedBackItems.size(); i++) {
			PublicFeedBackBean publicFeedBackBean = feedBackItems.get(i);
			itemBean = new PostFeedBackBean(publicFeedBackBean.id,
					publicFeedBackBean.value);

			itemBean.key = publicFeedBackBean.id;
			itemBean.value = publicFeedBackBean.value;
			mItems.add(itemBean);
		}

		final List<NameValuePair> params = CommonUtils.getBaseParams();
		UserLoginInfo userLoginInfo = SmartPregnancyApplication.loginInfo;
		// Without login info the literal text "null" is sent as the user id.
		params.add(new BasicNameValuePair("uid",
				userLoginInfo == null ? "null" : userLoginInfo.id)); // 用户id
		params.add(new BasicNameValuePair("type", "2")); // 反馈类型
		params.add(new BasicNameValuePair("app_version", CommonUtils
				.getVersionName(this))); // 应用版本

		content = contentEdit.getText().toString().trim();
		qqNumber = qqEdit.getText().toString().trim();
		phoneNumber = phoneEdit.getText().toString().trim();

		// Checks run before any network work, so nothing is sent for empty content.
		if (TextUtils.isEmpty(content)) {
			showToast("输入内容后再提交哦~");
			return;
		}
		// Only the length of the trimmed text is checked: "1380013800" (10 chars) is rejected,
		// while any 11 characters pass. The QQ field is not checked and may be empty.
		if (phoneNumber.length() != 11) {
			showToast("请输入11位手机号");
			return;
		}
		params.add(new BasicNameValuePair("qq_number", qqNumber));
		params.add(new BasicNameValuePair("mobile_number", phoneNumber));

		String appVersion = CommonUtils.getVersionName(this);
		params.add(new BasicNameValuePair("app_version", appVersion));
		PostFeedBackBean addBean = new PostFeedBackBean();

		// The free text goes into the same JSON object under the key "content", beside item ids
		// such as "A101". The result has the form {"A101":"...",...,"content":"text"}.
		addBean.key = "content";
		addBean.value = content;
		mItems.add(addBean);
		try {
			JSONObject object = new JSONObject();
			for (int i = 0; i < mItems.size(); i++) {
				object.put(mItems.get(i).key, mItems.get(i).value);
			}
			params.add(new BasicNameValuePair("content", object.toString()));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// onPreExecute shows the loading dialog on the UI thread, the API call runs off it, and
		// onPostExecute always dismisses the loading dialog before reading the result.
		new AsyncTask<Void, Void, Object>() {

			@Override
			protected Object doInBackground(Void... voids) {
				return WellarixApi.upAppFeedback(params,
						PublicFeedBackActivity.this);
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				DialogHelper.dismissLoadingDialog();
				if (result != null && result instanceof BaseResponsBean) {
					BaseResponsBean responsBean = (BaseResponsBean) result;
					// Return code "0" means success; any other code is shown joined directly to
					// its message.
					if ("0".equals(responsBean.return_code)) {
						showToast("提交成功");
						if (feedBackDialog != null && feedBackDialog.isShowing()) {
							feedBackDialog.dismiss();
						}

						AppActivityStack.getInstance().finishActivity(
								PublicFeedBackActivity.this);
					} else {
						showToast(responsBean.return_code
								+ responsBean.return_message);
					}
				} else {
					// Any result that is not a response bean is treated as an error text and shown
					// as the toast.
					showToast((String) result);
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				DialogHelper.showLoadingWithTimeout(
						PublicFeedBackActivity.this, "正在提交...",
						R.drawable.loading_dialog);
			}

		}.execute();
	}

	/**
	 * Constructor arguments are id, label, initial empty value, a kind flag, section header text
	 * and section number 1–4. The last "other" item of each section uses kind 2 while the rest use
	 * 1. Ids are prefixed A1, B1, B2 and C1 per section.
	 */
	private void loadFeedBackItems() {
		feedBackItems = new ArrayList<PublicFeedBackBean>();
		feedBackItems.add(new PublicFeedBackBean("A101", "1.舒适程度", "", 1,
				"一、穿戴小背心", 1));
		feedBackItems.add(new PublicFeedBackBean("A102", "2.美观度", "", 1,
				"一、穿戴小背心", 1));
		feedBackItems.add(new PublicFeedBackBean("A103", "3.使用便捷度", "", 1,
				"一、穿戴小背心", 1));
		feedBackItems.add(new PublicFeedBackBean("A104", "4.固定方式(是否固定稳妥)",
				"", 1, "一、穿戴小背心", 1));
		feedBackItems.add(new PublicFeedBackBean("A105", "5.满意度(整体感觉)", "", 1,
				"一、穿戴小背心", 1));
		//一、穿戴小背心
		feedBackItems.add(new PublicFeedBackBean("A106",
				"6.其它(对于以上不满意的地方和其它方面的详细建议)", "", 2, "一、穿戴小背心", 1));

		//二、实物产品部分(主机)
		feedBackItems.add(new PublicFeedBackBean("B101", "1.造型（样子好不好看）", "",
				1, "二、实物产品部分(主机)", 2));
		feedBackItems.add(new PublicFeedBackBean("B102", "2.颜色（喜不喜欢）", "", 1,
				"二、实物产品部分(主机)", 2));
		feedBackItems.add(new PublicFeedBackBean("B103",
				"3.手感（触摸是否亲和，宽窄、薄厚、重量是否合适等）", "", 1, "二、实物产品部分(主机)", 2));
		feedBackItems.add(new PublicFeedBackBean("B104", "4.指示灯（提示是否清晰）",
				"", 1, "二、实物产品部分(主机)", 2));
		feedBackItems.add(new PublicFeedBackBean("B105",
				"5.与小背心配合是否方便（拆装、稳固等)", "", 1, "二、实物产品部分(主机)", 2));
		feedBackItems.add(new PublicFeedBackBean("B106",
				"6.与充电座配合是否方便（插拔等）", "", 1, "二、实物产品部分(主机)", 2));
		feedBackItems.add(new PublicFeedBackBean("B107",
				"7.品质（使用是否稳定，摔落、遇水等）", "", 1, "二、实物产品部分(主机)", 2));
		feedBackItems.add(new PublicFeedBackBean("B108", "8.其它", "", 2,
				"二、实物产品部分(主机)", 2));

		//		三、实物产品部分(充电座)
		feedBackItems.add(new PublicFeedBackBean("B201", "1.造型（样子好不好看）", "",
				1, "三、实物产品部分(充电座)", 3));
		feedBackItems.add(new PublicFeedBackBean("B202", "2.颜色（喜不喜欢）", "", 1,
				"三、实物产品部分(充电座)", 3));
		feedBackItems.add(new PublicFeedBackBean("B203",
				"3.手感（触摸是否亲和，宽窄、薄厚、重量是否合适等） ", "", 1,
				"三、实物产品部分(充电座)", 3));
		feedBackItems.add(new PublicFeedBackBean("B204", "4.充电速度", "", 1,
				"三、实物产品部分(充电座)", 3));
		feedBackItems.add(new PublicFeedBackBean("B205", "5.充电频率", "", 1,
				"三、实物产品部分(充电座)", 3));
		feedBackItems.add(new PublicFeedBackBean("B206", "6.充电座使用是否方便", "",
				1, "三、实物产品部分(充电座)", 3));
		feedBackItems.add(new PublicFeedBackBean("B207",
				"7.质量（品质、防水、摔落、稳定）", "", 1, "三、实物产品部分(充电座)", 3));
		feedBackItems.add(new PublicFeedBackBean("B208",
				"8.其它(对于以上不满意的地方和其它方面的详细建议)", "", 2, "三、实物产品部分(充电座)", 3));

		//		四、软件部分
		feedBackItems.add(new PublicFeedBackBean("C101", "1.界面美观度", "", 1,
				"四、软件部分", 4));
		feedBackItems.add(new PublicFeedBackBean("C102", "2.软件操作便捷度", "", 1,
				"四、软件部分", 4));
		feedBackItems.add(new PublicFeedBackBean("C103", "3.软件稳定性", "", 1,
				"四、软件部分", 4));
		feedBackItems.add(new PublicFeedBackBean("C104", "4.基础体温值的准确性", "", 1,
				"四、软件部分", 4));
		feedBackItems.add(new PublicFeedBackBean("C105", "5.知识库的实用性", "", 1,
				"四、软件部分", 4));
		feedBackItems.add(new PublicFeedBackBean("C106", "6.首界面的实用性", "", 1,
				"四、软件部分", 4));
		feedBackItems.add(new PublicFeedBackBean("C107", "7.绑定设备的便捷度", "", 1,
				"四、软件部分", 4));
		feedBackItems.add(new PublicFeedBackBean("C108",
				"8.其它（对于以上不满意的地方和其它方面的详细建议）", "", 2, "四、软件部分", 4));

		// The adapter receives the same list instance that submitFeedBack later iterates.
		listAdapter = new PublicFeedbackAdapter(PublicFeedBackActivity.this,
				feedBackItems);
		stickyListView.setAdapter(listAdapter);
	}

	private void initData() {
		loadFeedBackItems();
	}

	/**
	 * Must run before loadFeedBackItems, which sets the adapter on stickyListView. Headers scroll
	 * with the list, and the right button is shown so that onRightClick can open the dialog.
	 */
	private void setupViews() {
		titleText.setText("意见反馈");
		stickyListView = (StickyListHeadersListView) findViewById(R.id.stickyList);
		stickyListView.setAreHeadersSticky(false);
		stickyListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		stickyListView.setDrawingListUnderStickyHeader(true);
		stickyListView.setFastScrollEnabled(true);
		rightLayout.setVisibility(View.VISIBLE);
		rightButton.setBackgroundResource(R.drawable.icon_next);
		titleText.setText("用户反馈");
	}

	/**
	 * Builds a new dialog on every call and rebinds the input fields and OK listener to it. The
	 * dialog sits at the bottom of the screen and closes on back or an outside touch.
	 */
	public Dialog showFeedBackDialog(final Activity activity) {
		final Dialog dialog = new Dialog(activity, R.style.smart_dialog_transprent);
		feedBackDialog = dialog;
		View dialogView = View.inflate(activity, R.layout.feedback_layout, null);
		contentEdit = (EditText) dialogView.findViewById(R.id.et_content);
		qqEdit = (EditText) dialogView.findViewById(R.id.et_qq);
		phoneEdit = (EditText) dialogView.findViewById(R.id.et_phone);
		okButton = (Button) dialogView.findViewById(R.id.btn_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitFeedBack();
			}
		});

		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.dialog_style); // 添加动画

		dialog.setContentView(dialogView);
		Display display = activity.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Stretches the dialog to the full display width.
		lp.width = display.getWidth();

		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
		// Applied after show() so the width change reaches the window that is actually displayed.
		window.setAttributes(lp);
		return dialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_public_feedback);
		// Views come first because initData attaches the adapter to the list view found here.
		setupViews();
		initData();
	}

	/**
	 * Ends the analytics page and session started in onResume, keeping the two callbacks paired.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PublicFeedBackActivity");
		MobclickAgent.onPause(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PublicFeedBackActivity");
		MobclickAgent.onResume(this);

	}

	/**
	 * The right title button is the only entry point to the feedback dialog.
	 */
	@Override
	protected void onRightClick() {
		showFeedBackDialog(this);
	}
}
