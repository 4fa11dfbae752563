/*
 * Shows the user's past menstrual cycles grouped by calendar year, one year at a time. Cached
 * cycles are grouped and shown at once, and the current cycle's dates fill the header. When the
 * network is available, LoadCycleDataTask fetches lock cycles and health records, merges them,
 * caches the result and rebuilds the year groups. The arrow buttons move yearIndex through years,
 * newest first, and show the matching entry of cycleMonths. years and cycleMonths must stay in the
 * same order, because yearIndex indexes both.
 */
package com.wellarix.smartpregnancy.activity.health;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.BaseActivity;
import com.wellarix.smartpregnancy.adapter.CycleAdapter;
import com.wellarix.smartpregnancy.cache.CacheManager;
import com.wellarix.smartpregnancy.cycle.CycleGroup;
import com.wellarix.smartpregnancy.cycle.CycleInfoCalculator;
import com.wellarix.smartpregnancy.entity.CycleInfo;
import com.wellarix.smartpregnancy.entity.UserLoginInfo;
import com.wellarix.smartpregnancy.entity.net.LockCycle;
import com.wellarix.smartpregnancy.entity.net.UserHealthBean;
import com.wellarix.smartpregnancy.entity.net.UserHealthListBean;
import com.wellarix.smartpregnancy.entity.net.UserLockCycleListBean;
import com.wellarix.smartpregnancy.network.WellarixApi;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.utils.AppActivityStack;
import com.wellarix.smartpregnancy.utils.CommonUtils;
import com.wellarix.smartpregnancy.utils.DateUtils3;
import com.wellarix.smartpregnancy.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 历史月经周期详情
 */
public class HistoryMenstrualCycleActivity extends BaseActivity {
	private TextView thisTimeDayText, ovulationDayText, titleText;
	private ImageButton backButton, leftButton, rightButton;
	private ListView listView;
	private CycleAdapter adapter;
	/**
	 * Index into years: 0 is the current year, and higher values are older years.
	 */
	private int yearIndex = 0;
    /**
     * Year strings in descending order, so years[0] is this year.
     */
    private String[] years;
    /**
     * One CycleGroup per entry of years, in the same order; onPostExecute clears it and rebuilds
     * it from network data.
     */
    private List<CycleGroup> cycleMonths = new ArrayList<CycleGroup>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_menstrual_cycle);

		// bindViews must run first, because loadCycleData uses the views and the adapter it
		// creates.
		bindViews();
		loadCycleData();
        bindListeners();

	}

    private void loadCycleData() {
        // The year is taken from the first four characters of each date string. For example,
        // registration in 2019 and today in 2021 give yearCount 2 and years
        // {"2021","2020","2019"}.
        String regDate = LoginPrefs.getRegDate(this).substring(0, 4);
        String today = DateUtils3.getTodayString().substring(0, 4);
        int yearCount = Integer.parseInt(today) - Integer.parseInt(regDate);

        if (yearCount > 0) {
            leftButton.setVisibility(View.VISIBLE);
            years = new String[yearCount + 1];
            for (int i = 0; i < years.length; i++) {
                years[i] = String.valueOf(Integer.parseInt(today) - i);
            }
        } else {
            // A year count of zero or less yields the current year alone, with both arrows hidden.
            years = new String[]{today};
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
        }

        // yearIndex is still 0 here, so the title shows the current year.
        titleText.setText(years[yearIndex] + "年历史月经周期详情");


        CycleInfo currCycle = CycleInfoCalculator.buildCurrentCycle(this);

        thisTimeDayText.setText(currCycle.start_date + "-" + currCycle.end_date);

        // The ovulation text is set only when it is non-empty and not the "--" placeholder;
        // otherwise the view keeps its layout text.
        if (currCycle != null && !TextUtils.isEmpty(currCycle.ovulation_data) && !"--".equals(currCycle.ovulation_data)) {
            ovulationDayText.setText(currCycle.ovulation_data);
        }
        // onPostExecute writes this same cache key, so a later visit starts from the last network
        // result.
        List<CycleInfo> cycleLists = CacheManager.getInstance().getList(
                this, "key_history_menstrual_cycle", CycleInfo.class);

        if (cycleLists != null && cycleLists.size() > 0) {

            // Each cycle lands in the group of the year holding its menstrual_day; cycles outside
            // every listed year are left out.
            for (int i = 0; i < years.length; i++) {
                List<CycleInfo> yearCycles = new ArrayList<CycleInfo>();
                // The bounds are yyyyMMdd numbers and menstrual_day is compared against them as a
                // long, both ends inclusive. For 2021 that is 20210101 to 20211231.
                String laterThanStr = years[i] + "0101";
                String earlyThanStr = years[i] + "1231";

                for (int j = 0; j < cycleLists.size(); j++) {
                    CycleInfo info = cycleLists.get(j);
                    if (info.menstrual_day >= Long.parseLong(laterThanStr) && info.menstrual_day <= Long.parseLong(earlyThanStr)) {
                        yearCycles.add(info);
                    }
                }

                CycleGroup CycleGroup = new CycleGroup(years[i], yearCycles);

                cycleMonths.add(CycleGroup);

            }

            // From the cache, the first group, the current year, is shown.
            List<CycleInfo> coords = cycleMonths.get(0).cycleList;

            if (coords != null && coords.size() > 0) {
                adapter.setCycles(coords);
                listView.setAdapter(adapter);
            }

        }

        // The cached list stays on screen until the task finishes; without a network, only cached
        // data appears.
        if (NetworkUtils.isNetworkAvailable(this)) {
            new LoadCycleDataTask().execute();
        }
    }
    /**
     * Runs both requests off the main thread and returns the merged cycle list, or null, to
     * onPostExecute.
     */
    class LoadCycleDataTask extends AsyncTask<Void, Void, List<CycleInfo>> {

		@Override
		protected List<CycleInfo> doInBackground(Void... arg0) {

			UserLoginInfo userInfo = LoginPrefs.getLoginInfo(HistoryMenstrualCycleActivity.this);
			// With no logged-in user id, null is returned and onPostExecute changes nothing.
			if (TextUtils.isEmpty(userInfo.id)) return null;

			// One params list, holding the base params plus uid, serves both requests.
			List<NameValuePair> params = CommonUtils.getBaseParams();
			params.add(new BasicNameValuePair("uid", userInfo.id));

			List<LockCycle> lockCycles = null;
			List<CycleInfo> cycleInfos = null;
			Object lockCycleObj = WellarixApi.getUserLockCycleList(params, HistoryMenstrualCycleActivity.this);

			if (lockCycleObj != null && lockCycleObj instanceof  UserLockCycleListBean) {

				UserLockCycleListBean rec = (UserLockCycleListBean) lockCycleObj;

				// The code treats return_code "0" as success. Any other code leaves cycleInfos
				// null, which also skips the health merge below.
				if ("0".equals(rec.return_code)) {

                    lockCycles = rec.getReturn_data();

                    cycleInfos = CycleInfoCalculator.buildCycleList(HistoryMenstrualCycleActivity.this, lockCycles);
                }

			}

            Object healthObj = WellarixApi.getUserHealthList(params, HistoryMenstrualCycleActivity.this);
            if (healthObj != null && healthObj instanceof UserHealthListBean) {
                UserHealthListBean rec = (UserHealthListBean) healthObj;
                if ("0".equals(rec.return_code)) {
                    List<UserHealthBean.Data> healths = rec.return_data;

                    if (healths != null && healths.size() > 0 && cycleInfos != null && cycleInfos.size() > 0) {

                        // Reversing and then walking from the end visits the records in their
                        // original order. When several match, the last one in the original list
                        // sets health_model; for [a,b,c] the visit order is a, b, c.
                        Collections.reverse(healths);


                        for (int m = 0; m < cycleInfos.size(); m++) {
                            CycleInfo info = cycleInfos.get(m);

                            for (int n = healths.size() - 1; n >= 0; n--) {
                                UserHealthBean.Data health = healths.get(n);
                                // A record matches when its menses_date lies between end_day and
                                // menstrual_day, both ends inclusive.
                                if (health.menses_date <= info.menstrual_day && health.menses_date >= info.end_day) {
                                    info.health_model = CycleInfoCalculator.getTemperatureHint(health.symptom_id);
                                }
                            }
                        }
                    }
                }
            }

			// May be null or empty when either request fails.
			return cycleInfos;
		}

		@Override
		protected void onPostExecute(List<CycleInfo> cycleInfos) {
			super.onPostExecute(cycleInfos);

			// An empty or null result leaves the cache-based groups and the list as they are.
			if (cycleInfos != null && cycleInfos.size() > 0) {

                CacheManager.getInstance().put(HistoryMenstrualCycleActivity.this, "key_history_menstrual_cycle", cycleInfos);

                // 用网络数据替换缓存中的分组
                cycleMonths.clear();

                for (int i = 0; i < years.length; i++) {
                    List<CycleInfo> yearCycles = new ArrayList<CycleInfo>();
                    String laterThanStr = years[i] + "0101";
                    String earlyThanStr = years[i] + "1231";

                    for (int j = 0; j < cycleInfos.size(); j++) {
                        CycleInfo info = cycleInfos.get(j);
                        if (info.menstrual_day >= Long.parseLong(laterThanStr) && info.menstrual_day <= Long.parseLong(earlyThanStr)) {
                            yearCycles.add(info);
                        }
                    }

                    CycleGroup cycleGroup = new CycleGroup(years[i], yearCycles);

                    cycleMonths.add(cycleGroup);

                }
                // yearIndex is used here rather than 0, so a year the user moved to during loading
                // stays on screen.
                List<CycleInfo> datas = cycleMonths.get(yearIndex).cycleList;
                if (datas != null && datas.size() > 0) {
                    adapter.setCycles(datas);
                    listView.setAdapter(adapter);
                }
            }
		}
		
	}

	private void bindViews() {
		thisTimeDayText = (TextView) findViewById(R.id.textview_this_time_day);
		ovulationDayText = (TextView) findViewById(R.id.textview_ovulation_day);
		titleText = (TextView) findViewById(R.id.textview_titel);
		backButton = (ImageButton) findViewById(R.id.imagebutton_back);
		leftButton = (ImageButton) findViewById(R.id.imagebutton_left);
		rightButton = (ImageButton) findViewById(R.id.imagebutton_right);
		// Both arrows start hidden; loadCycleData shows the left one only when there is more than
		// one year.
		rightButton.setVisibility(View.GONE);
		leftButton.setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.listView);
		// One adapter is reused for every year; only its cycle list is swapped.
		adapter = new CycleAdapter(this);
	}

	private void bindListeners() {
		backButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
        case R.id.imagebutton_back:
            AppActivityStack.getInstance().finishActivity(this);
            break;
        case R.id.imagebutton_left:
        	  // For example, with three years and yearIndex 1, a left click makes it 2, the last
        	  // index, so the left arrow is hidden.
        	  if (yearIndex < years.length - 1) {
                  yearIndex++;
                  rightButton.setVisibility(View.VISIBLE);

                  if (yearIndex == years.length - 1) {
                      leftButton.setVisibility(View.GONE);
                  }

              } else {
                  leftButton.setVisibility(View.GONE);
              }

              titleText.setText(years[yearIndex] + "年历史月经周期详情");
              // The size check covers an empty cycleMonths, which happens when there was no cache
              // and no network result yet. In that case, and for a year with no cycles, an empty
              // list is shown.
              if (yearIndex < cycleMonths.size() && cycleMonths.get(yearIndex).cycleList != null && cycleMonths.get(yearIndex).cycleList.size() > 0) {

                  adapter.setCycles(cycleMonths.get(yearIndex).cycleList);

                  listView.setAdapter(adapter);
              } else {

                  List<CycleInfo> emptyDatas = new ArrayList<CycleInfo>();
                  adapter.setCycles(emptyDatas);
              }
        	listView.setAdapter(adapter);
        	adapter.notifyDataSetChanged();
        	
        	break;
        case R.id.imagebutton_right:
        	 if (yearIndex > 0) {
                 yearIndex--;

                 leftButton.setVisibility(View.VISIBLE);

                 if (yearIndex == 0) {
                     rightButton.setVisibility(View.GONE);
                 }

             } else {
                 rightButton.setVisibility(View.GONE);
             }

             titleText.setText(years[yearIndex] + "年历史月经周期详情");
             // Same rule as for the left arrow: a missing or empty group shows an empty list.
             if (yearIndex < cycleMonths.size() && cycleMonths.get(yearIndex).cycleList != null && cycleMonths.get(yearIndex).cycleList.size() > 0) {
                 adapter.setCycles(cycleMonths.get(yearIndex).cycleList);
             } else {
                 List<CycleInfo> emptyDatas = new ArrayList<CycleInfo>();
                 adapter.setCycles(emptyDatas);
             }
             listView.setAdapter(adapter);
             adapter.notifyDataSetChanged();
        	

		default:
			break;
		}
	}

}
