/*
 * Turns a health-status broadcast into a hint dialog whose icon, title and description come from
 * three parallel arrays indexed by the intent's _id extra; tapping the dialog opens the detail
 * screen for that status.
 */
package com.wellarix.smartpregnancy.broadcast;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.SmartPregnancyApplication;
import com.wellarix.smartpregnancy.activity.health.HealthStatusActivity;
import com.wellarix.smartpregnancy.bbt.HealthStatusCache;
import com.wellarix.smartpregnancy.entity.net.HealthStatusBean;
import com.wellarix.smartpregnancy.widget.DialogHelper;

public class RemindReceiver extends BroadcastReceiver {

	/**
	 * Indices 0, 1, 5 and 8 hold empty text because onReceive returns before showing them; any id
	 * above 8 would fall outside all three arrays.
	 */
	private String[] titles = new String[] { "", "", "疑似无排卵",
			"疑似黄体功能不良", "疑似黄体素浓度不足", "", "疑似怀孕", "疑似怀孕了", "" };

	private String[] descriptions = new String[] {
			"",
			"",
			"持续低温期，没有形成高低温双相变化",
			"基础体温是双相的，但是下降缓慢",
			"基础体温是双相的，但是上升缓慢",
			"",
			"已经持续一段时间没有高低温双相变化了",
			"排卵日后已经持续高温期一段时间了",
			""
	};
	
	private int[] icons = new int[]{R.drawable.health_hit_icon1,R.drawable.health_hit_icon1,R.drawable.health_hit_icon2,R.drawable.health_hit_icon2,R.drawable.health_hit_icon2,R.drawable.health_hit_icon2,R.drawable.health_hit_icon3,R.drawable.health_hit_icon1,R.drawable.health_hit_icon2};
	private Dialog dialog;

	private int healthStatusId = 8;  

	@Override
	public void onReceive(final Context context, Intent intent) {
		// getInt returns 0 when _id is absent, which falls into the ignored set below.
		healthStatusId = intent.getExtras().getInt("_id");
		// 这些状态不弹出提示
		if(healthStatusId == 0 
				|| healthStatusId == 1
				|| healthStatusId==5
				|| healthStatusId==8)
			return ;
		dialog = DialogHelper.showHealthStatusHint(SmartPregnancyApplication.appContext, icons[healthStatusId],
				titles[healthStatusId],
				descriptions[healthStatusId],
				new View.OnClickListener() {
					public void onClick(View v) {
						HealthStatusBean hs = HealthStatusCache.findHealthStatusById(context, healthStatusId);
						Intent intent = new Intent(context, HealthStatusActivity.class);
						intent.putExtra("health_status", hs.id);
						// NEW_TASK is required because the activity is started from a receiver's
						// context, not from an Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
						dialog.dismiss();
					}
		});
	}

}
