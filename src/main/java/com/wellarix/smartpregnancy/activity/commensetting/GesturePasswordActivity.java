/*
 * Sets or removes a gesture lock pattern, stored in CommonSettingPrefs as the JSON string of the
 * drawn cells. A step field drives the flow: step 0 means a pattern already exists and a matching
 * draw clears it, step 1 records a first draw, and step 2 needs a second identical draw before
 * saving. Patterns are compared as JSON strings, and after each attempt the drawing is cleared one
 * second later.
 */
package com.wellarix.smartpregnancy.activity.commensetting;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.BaseViewActivity;
import com.wellarix.smartpregnancy.prefs.CommonSettingPrefs;
import com.wellarix.smartpregnancy.utils.AppActivityStack;
import com.wellarix.smartpregnancy.widget.gesturelock.LockPatternCell;
import com.wellarix.smartpregnancy.widget.gesturelock.LockPatternView;

import java.util.List;

/**
 * 手势密码
 */
public class GesturePasswordActivity extends BaseViewActivity implements LockPatternView.OnPatternListener {

	private LockPatternView lockPattern;
	private TextView hintText;
	/**
	 * Values are 0 for removing an existing pattern, 1 for awaiting the first draw and 2 for
	 * awaiting confirmation; initPasswordState sets the start value and onPatternDetected advances
	 * it.
	 */
	private int step=1;
	private String firstPattern=null;
	//保存的密码
	private String savedPassword;

	private void resetPatternDelayed() {
		handler5.postDelayed(new Runnable() {
			@Override
			public void run() {
				lockPattern.clearPattern();
			}
		}, 1000);
	}

	private Handler handler5 = new Handler() {

	};

	private void initPasswordState(){
		String password = CommonSettingPrefs.getGp(GesturePasswordActivity.this);
		// An empty stored value means no pattern is set, and the same empty string is written when
		// a pattern is cancelled.
		if(password.equals("")){
			step=1;
			showHint("请绘制密码");
		}else{
			step=0;
			showHint("绘制将取消密码");
			savedPassword=password;
		}
	}

	private void showHint(String text){
		hintText.setText(text);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.gesturepassword_layout);
		hintText = (TextView) findViewById(R.id.tv);
		lockPattern = (LockPatternView) findViewById(R.id.lock_pattern);
		titleText.setText("隐私密码");
		lockPattern.setOnPatternListener(this);
		initPasswordState();
	}

	@Override
	public void onPatternCellAdded(List<LockPatternCell> pattern) {

	}

	@Override
	public void onPatternCleared() {

	}

	@Override
	public void onPatternStart() {

	}

	@Override
	public void onPatternDetected(List<LockPatternCell> pattern) {
		// A pattern of fewer than three cells is rejected in every step, and the step stays
		// unchanged.
		if(pattern.size()<3){
			lockPattern.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			showToast("不能少于3个");
			resetPatternDelayed();
			return;
		}
		if(step==0){
			// The stored value is compared with the JSON of the new pattern, so a match depends on
			// the cells serializing the same way each time.
			if(JSON.toJSONString(pattern).equals(savedPassword)){
				showHint("已经取消密码功能");
				CommonSettingPrefs.setGp(GesturePasswordActivity.this, "");
				AppActivityStack.getInstance().finishActivity(GesturePasswordActivity.this);
			}else{
				showHint("密码错误");
			}
		}else if(step==1){
			firstPattern=JSON.toJSONString(pattern);
			step=2;
			showHint("请再次绘制图案");
		}else if(step==2){
			if(firstPattern.equals(JSON.toJSONString(pattern))){
				showHint("绘制完成");
				//保存
				CommonSettingPrefs.setGp(GesturePasswordActivity.this, JSON.toJSONString(pattern));
				lockPattern.disableInput();
				showToast("绘制完成,启用密码");
				finish();
			}else{
				// A mismatch goes back to step 1, so the user must draw both patterns again.
				showHint("两次绘制图案不一致，重新绘制");
				step=1;
				firstPattern=null;
			}
		}
		resetPatternDelayed();
	}
}
