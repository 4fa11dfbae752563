/*
 * Process-wide holder of day-by-day calendar records, created lazily by getInstance and discarded
 * by reset. Records arrive through setData, refreshData or loadAsync, which reads the cached list
 * on a new thread and pads it with offline placeholder days up to today. Changed lists are cached
 * under HomeCalculateDataKey, and the first record's day is stored as the earliest date.
 * refreshData and updateFromList derive today's symptom id, cycle length and next period date,
 * save them as user health data, and reschedule alarms. updateFromList also uploads the data when
 * a network is available.
 */
package com.wellarix.smartpregnancy.calendar;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.wellarix.smartpregnancy.network.WellarixApi;
import com.wellarix.smartpregnancy.cache.CacheManager;
import com.wellarix.smartpregnancy.dao.TemperatureDao;
import com.wellarix.smartpregnancy.entity.UserLoginInfo;
import com.wellarix.smartpregnancy.entity.net.BaseResponsBean;
import com.wellarix.smartpregnancy.entity.net.CalendarHealthy;
import com.wellarix.smartpregnancy.entity.net.CalendarHealthy.IndexCalendarHealthyBean;
import com.wellarix.smartpregnancy.entity.net.UserHealthBean.Data;
import com.wellarix.smartpregnancy.ovulation.BbtResult;
import com.wellarix.smartpregnancy.prefs.CommonSettingPrefs;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.prefs.SyncInfoPrefs;
import com.wellarix.smartpregnancy.prefs.UserHealthStore;
import com.wellarix.smartpregnancy.utils.AlarmScheduler;
import com.wellarix.smartpregnancy.utils.CommonUtils;
import com.wellarix.smartpregnancy.utils.WorkerThreadPool;
import com.wellarix.smartpregnancy.utils.DateUtils3;
import com.wellarix.smartpregnancy.utils.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HealthCalendar {


    /**
     * Action of the local broadcast sent when results are delivered without a listener.
     */
    public static final String calculateAction="calculateaction";
    public static final String isLoadedKey="isloadedkey";
    private static HealthCalendar instance;
    /**
     * Treated as oldest first: index 0 is stored as the earliest date, padding appends after the
     * last entry, and lookups scan from the end. setData and refreshData keep the caller's list
     * reference itself.
     */
    private List<IndexCalendarHealthyBean> items;
    /**
     * Read only by hasPositiveValue.
     */
    private List<BbtResult> dayValues;
    private CycleCalculator2 cycleCalculator;
    private String startDate;

    /**
     * startDate keeps only the first eight characters of the registration date, and is empty when
     * the stored value is shorter. BBT readings are loaded once, and later readings
     * are not seen until a new instance is built.
     */
    private HealthCalendar(Context t){
        TemperatureDao temperatureDao=TemperatureDao.getInstance(t);
        cycleCalculator=new CycleCalculator2(t);
        String tmp=LoginPrefs.getRegDate(t);
        tmp=tmp.length()>=8?tmp.substring(0,8):"";

        startDate= tmp;
        loadDayValues(temperatureDao);
    }

    /**
     * Uploads the health data on the worker pool when the user is logged in. A return_code of "0"
     * clears save_critical_key and any other code sets it to "1". A null or other response type
     * leaves the flag untouched.
     */
    private void uploadSymptomData(final Data data,final Context context) {
    	Runnable run = new Runnable() {
			
			@Override
			public void run() {
				UserLoginInfo info=LoginPrefs.getLoginInfo(context);
		        if(!info.isLogin){
		        	return ;
		        }
		        List<NameValuePair> pairs=CommonUtils.getBaseParams();
		        pairs.add(new BasicNameValuePair("uid",info.id));
		        pairs.add(new BasicNameValuePair("symptom_id",""+data.symptom_id));
		        pairs.add(new BasicNameValuePair("menses_date",""+data.menses_date));
		        pairs.add(new BasicNameValuePair("menses_cycle",""+data.menses_cycle));
		        pairs.add(new BasicNameValuePair("menses_day",""+data.menses_day));
		        pairs.add(new BasicNameValuePair("float_day",""+data.float_day));
		        Object object=WellarixApi.editUserHealth(pairs,context);
		        if(object!=null && object instanceof BaseResponsBean){
		        	if("0".equals(((BaseResponsBean) object).return_code)){
		        		SyncInfoPrefs.putString(context, "save_critical_key", "");
		        	}else{
		        		SyncInfoPrefs.putString(context, "save_critical_key", "1");
		        	}
		        }
			}
		};
        WorkerThreadPool.getInstance().execute(run);
	}



	/**
	 * Clears the list in place before dropping the instance, so a caller list handed in through
	 * setData or refreshData is emptied too, because the reference is shared.
	 */
	public static void reset(){
        if(HealthCalendar.instance!=null){
            if(HealthCalendar.instance.items!=null){
                HealthCalendar.instance.items.clear();
            }
            HealthCalendar.instance=null;
        }
    }

    public interface OnDataLoadedListener{
        void onDataLoaded(List<CalendarHealthy.IndexCalendarHealthyBean> data);
    }

    /**
     * Per-day calendar marker; a tagId of -1 with an empty prompt marks a day with no record.
     */
    public class DayTag{
        public long tagId;
        public String prompt;
    }

    private IndexCalendarHealthyBean findTodayBean(Context context,List<IndexCalendarHealthyBean> list){
        IndexCalendarHealthyBean theItem=null;
        String today= DateUtils3.getTodayString();
        for(int i=list.size()-1;i>=0;i--){
            if(today.equals(list.get(i).getToday_date())){
                theItem=list.get(i);
                break;
            }
        }
        return theItem;
    }

    /**
     * Takes the latest record with a positive symptom id and returns that id only if the record is
     * at most 14 days before today. For example, 10 days ago gives the id and 15 days ago gives 8.
     * No such record, or any exception, also gives 8.
     */
    private int getRecentSymptomId(){
        try{
            if(items!=null && items.size()>0){
                IndexCalendarHealthyBean theItem=null;
                for(int i=items.size()-1;i>=0;i--){
                    if(items.get(i).getHealth_symptom_id()>0){
                        theItem=items.get(i);
                        break;
                    }
                }
                if(theItem!=null){
                    String today=DateUtils3.getTodayString();
                    int diff=DateUtils3.daysBetweenStrings(theItem.getToday_date(), today);
                    if(diff<=14){
                        return theItem.getHealth_symptom_id();
                    }
                }
            }
            return 8;
        }catch(Exception ignore){
            return 8;
        }
    }

    private IndexCalendarHealthyBean getTodayBean(){
        if(items!=null && items.size()>0){
            String today=DateUtils3.getTodayString();
            for(int i=items.size()-1;i>=0;i--){
                if(today.equals(items.get(i).getToday_date())){
                    return items.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Starts from the latest record that has a next period date. It steps back one cycle at a time
     * until the date is not after that record's day, and stores that date plus 280 days. With the
     * next date 30 days after the record's day and a 28-day cycle, the first step leaves 2 days
     * after, the second gives 26 days before, and 280 is added to that.
     */
    private void saveExpectedConfinementDate(Context context,List<IndexCalendarHealthyBean> items){
        if(items!=null && items.size()>0){
            IndexCalendarHealthyBean theBean=null;
            for(int i=items.size()-1;i>=0;i--){
                if(!TextUtils.isEmpty(items.get(i).getNext_menses_date())){
                    theBean=items.get(i);
                    break;
                }
            }
            if(theBean!=null && !TextUtils.isEmpty(theBean.getNext_menses_date())){
                String current=DateUtils3.addDaysToString(theBean.getNext_menses_date(), -theBean.getCycle_days());
                int today=Integer.parseInt(theBean.getToday_date());
                int d=Integer.parseInt(current);
                while(d>today){
                    current=DateUtils3.addDaysToString(current, -theBean.getCycle_days());
                    d=Integer.parseInt(current);
                }
                String confinementDateKey=DateUtils3.addDaysToString(current,280);
                SyncInfoPrefs.putString(context, "expected_date_of_confinement_key", confinementDateKey);
            }
        }
    }

    /**
     * With records, the result is 8 when the list length equals the days since registration (taken
     * as 1 on the registration day) and no BBT reading is positive; otherwise it is the recent id.
     * With no records, it is the user's saved non-zero id, else 8.
     */
    private int computeSymptomId(Context context){
        String today=DateUtils3.getTodayString();
        int diff=DateUtils3.daysBetweenStrings(startDate, today);
        if(diff==0){
            diff=1;
        }
        //无数据也需要计算日期
        if(items!=null && items.size()>0){
            //数据是否连续
            if(items.size()==diff){
                //是否有正常数据
                if(hasPositiveValue()){
                    return getRecentSymptomId();
                }else{
                    return 8;
                }
            }else{
                return getRecentSymptomId();
            }
        }else{
            //检查用户是否设置了体征
            Data theData=UserHealthStore.getUserHealth(context);
            if(theData!=null && theData.symptom_id!=0){
                return theData.symptom_id;
            }
        }
        return 8;
    }

    public static HealthCalendar getInstance(Context context){
        if(instance==null){
            instance = new HealthCalendar(context);
        }
        return instance;
    }


    /**
     * Stores the earliest record's day, which getEffectiveDate reads back.
     */
    private void saveMinValue(Context context,String value){
        SyncInfoPrefs.putString(context, "minvaluekey_string", value);
    }

    private void loadDayValues(TemperatureDao dao){
        dayValues=dao.listAllBbtAscending();
    }

    /**
     * Scans every reading even after a positive one is found; an empty or null list gives false.
     */
    private boolean hasPositiveValue(){
        boolean ret=false;
        if(dayValues!=null && dayValues.size()>0){
            for(int i=dayValues.size()-1;i>=0;i--){
                if(dayValues.get(i).bbt>0){
                    ret=true;
                }
            }
        }
        return ret;
    }


    /**
     * Online here means the periodic-push setting, not network connectivity.
     */
    private boolean isOnline(Context context){
        return CommonSettingPrefs.isPeriodicPush(context);
    }

    /**
     * Stores the list as it is now under the key that loadAsync reads back.
     */
    private void saveCache(Context context){
        CacheManager.getInstance().put(context, "HomeCalculateDataKey", items);
    }

    /**
     * Pads the list forward with placeholder days. Starting at i=0 with i<diff adds diff days,
     * so the list ends with today. in_cycle_num wraps to 1 after cycle_days. For example,
     * 27 of 28 and two days behind gives 28, 1. An empty or null list becomes a single
     * placeholder for today. async and isLoaded are not read. The listener is called on the
     * caller's thread; without a listener, calculateAction is broadcast.
     */
    private synchronized void fillCalendarData(Context context,OnDataLoadedListener listener,boolean async,boolean isLoaded){
        if(items!=null && items.size()>0){
            int len = items.size() - 1;
            // Days from the last record to today; zero or negative leaves the list unchanged and
            // the cache unwritten.
            int diff = DateUtils3.daysBetweenStrings("" + items.get(len).getToday_date(),DateUtils3.getTodayString());
            int cycle = items.get(len).getCycle_days();
            int inCycle= items.get(len).getIn_cycle_num();
            if(diff>0){
                int i = 0;
                Calendar tmp = Calendar.getInstance();
                tmp.setTime(DateUtils3.parseDate("" + items.get(len).getToday_date()));
                while(i<diff){
                    tmp.add(Calendar.DAY_OF_MONTH, 1);
                    String tmpDate = DateUtils3.formatAsDay(tmp.getTime());
                    IndexCalendarHealthyBean cl = new IndexCalendarHealthyBean();
                    cl.setToday_date(tmpDate);
                    cl.setCycle_days(cycle);
                    if (inCycle<cycle) {
                        inCycle++;
                    } else {
                        inCycle = 1;
                    }
                    cl.setIn_cycle_num(inCycle);
                    // Padded days carry a fixed ring colour and offline prompt texts in place of
                    // server values.
                    cl.setIndex_ring_color(("#FF94A3"));
                    cl.setIndex_ring_pregnancy_rate("网络连接不可用");
                    cl.setIndex_ring_prompt("请联网后重试");
                    items.add(cl);
                    i++;
                }
                saveCache(context);
            }
        }else{
            items= new ArrayList<CalendarHealthy.IndexCalendarHealthyBean>();
            IndexCalendarHealthyBean cl = new IndexCalendarHealthyBean();
            cl.setIndex_ring_pregnancy_rate("网络连接不可用");
            cl.setIndex_ring_prompt("请联网后重试");
            cl.setToday_date(DateUtils3.getTodayString());
            cl.setIn_cycle_num(1);
            items.add(cl);
            saveCache(context);
        }
        if(items!=null && items.size()>0){
            // The first record's day is saved as the earliest date even when no day was added.
            saveMinValue(context, items.get(0).getToday_date());
        }

        if(listener!=null){
            listener.onDataLoaded(items);
        }else{
            Intent result=new Intent(HealthCalendar.calculateAction);
            LocalBroadcastManager.getInstance(context).sendBroadcast(result);
        }
    }

    /**
     * Passes the periodic-push flag to the cycle-based period reminder scheduling.
     */
    private void updateWidget(Context context){
    	AlarmScheduler.setMenstruationRemindByCycle(context, 1,isOnline(context));
    }

    /**
     * Schedules count alarms for the number of days from today to today's next-cycle ovulation
     * date. Nothing is scheduled when that date is missing, and exceptions are swallowed.
     */
    private void updateReminder(Context context){
        boolean isOnline= isOnline(context);
        try{
            Calendar calendar=getOvulationCalendar();
            if(calendar!=null){
                int days=DateUtils3.daysBetween(DateUtils3.getTodayDate(), calendar.getTime());
                AlarmScheduler.setCountAlarms(context, days,isOnline);
            }
        }catch(Exception ignore){

        }
    }

    /**
     * Reads today's record from the given list without storing that list in items; with no such
     * record nothing happens. A new Data replaces the saved health data. Its float_day is fixed at
     * 6 and menses_day comes from the settings read at construction.
     */
    public void updateFromList(Context context,List<IndexCalendarHealthyBean> list){
        if(list!=null && list.size()>0){
            IndexCalendarHealthyBean theItem=findTodayBean(context, list);
            if(theItem!=null){
                if(theItem.getHealth_symptom_id()==7){
                    saveExpectedConfinementDate(context, list);
                }
                Data theData=new Data();
                theData.menses_cycle=theItem.getCycle_days();
                if(!TextUtils.isEmpty(theItem.getNext_menses_date())){
                    // A non-numeric next period date throws NumberFormatException out of this
                    // method before the health data is saved.
                    theData.menses_date=Integer.parseInt(theItem.getNext_menses_date());
                }
                theData.float_day=6;
                theData.symptom_id=theItem.getHealth_symptom_id();
                theData.menses_day=cycleCalculator.getPeriodDays();
                UserHealthStore.saveUserHealth(context, theData);
                refreshWidgets(context);
                if(NetworkUtils.isNetworkAvailable(context)){
                	uploadSymptomData(theData,context);
                }
            }
        }
    }

    /**
     * Adopts the given list, then updates the saved health data in place. The computed symptom id
     * is always written, while cycle length and next period date are written only when today has a
     * record. Widgets and reminders are refreshed before the listener or broadcast runs, on the
     * caller's thread.
     */
    public synchronized void refreshData(Context context,List<IndexCalendarHealthyBean> widgetItems,OnDataLoadedListener listener){
        items=widgetItems;
        if(widgetItems!=null && widgetItems.size()>0){
            saveMinValue(context, widgetItems.get(0).getToday_date());
        }
        int symptomId=computeSymptomId(context);
        // Symptom id 7 triggers the expected confinement date, as in updateFromList.
        if(symptomId==7){
            saveExpectedConfinementDate(context, items);
        }
        Data theData=UserHealthStore.getUserHealth(context);
        theData.symptom_id=symptomId;
        IndexCalendarHealthyBean theItem=getTodayBean();
        if(theItem!=null){
            theData.menses_cycle=theItem.getCycle_days();
            if(!TextUtils.isEmpty(theItem.getNext_menses_date())){
                theData.menses_date=Integer.parseInt(theItem.getNext_menses_date());
            }
        }
        UserHealthStore.saveUserHealth(context, theData);
        refreshWidgets(context);

        saveCache(context);
        if(listener!=null){
            listener.onDataLoaded(widgetItems);
        }else{
            Intent result=new Intent(HealthCalendar.calculateAction);
            LocalBroadcastManager.getInstance(context).sendBroadcast(result);
        }
    }

    /**
     * updateReminder reads the held list, so this should run after the list changes.
     */
    public void refreshWidgets(Context context){
        updateWidget(context);
        updateReminder(context);
    }

    /**
     * Clears the previous list in place, takes the new reference, and caches it.
     */
    public synchronized List<IndexCalendarHealthyBean> setData(Context context,List<IndexCalendarHealthyBean> list){
        if(items!=null && items.size()>0){
            items.clear();
        }
        items=list;
        if(list!=null && list.size()>0){
            saveMinValue(context, list.get(0).getToday_date());
        }
        saveCache(context);
        return items;
    }

    /**
     * Returns one tag per day of the calendar's month, in day order. Each key is yyyyMM plus a
     * two-digit day, so index 8 gives day 09 and index 9 gives day 10.
     */
    public synchronized ArrayList<DayTag> getMonthDayTags(Calendar tmp){
        int days=tmp.getActualMaximum(Calendar.DAY_OF_MONTH);
        ArrayList<DayTag> lst=new ArrayList<DayTag>();
        String prefix=new SimpleDateFormat("yyyyMM").format(tmp.getTime());

        for(int i=0;i<days;i++){
            String day=i<9?prefix+"0"+(i+1):prefix+(i+1);
            DayTag dayTag=new DayTag();
            IndexCalendarHealthyBean bean= getBeanByDate(day);
            if(bean!=null){
                dayTag.tagId=bean.getCalendar_tag_id();
                dayTag.prompt=bean.getCalendar_prompt();
            }else{
                dayTag.tagId=-1;
                dayTag.prompt="";
            }
            lst.add(dayTag);
        }
        return lst;
    }
    //获取今天记录中的下次排卵日,没有则为空
    public Calendar getOvulationCalendar(){
        if(items!=null && items.size()>0){
            String today=DateUtils3.getTodayString();
            for(int i=items.size()-1;i>=0;i--){
                if(today.equals(items.get(i).getToday_date()) && !TextUtils.isEmpty(items.get(i).getNext_cycle_ovulation_date())){
                    Calendar result=Calendar.getInstance();
                    result.setTime(DateUtils3.parseDate(items.get(i).getNext_cycle_ovulation_date()));
                    return result;
                }
            }
        }
        return null;
    }

    /**
     * If a date appears twice, the later record is returned.
     */
    public synchronized IndexCalendarHealthyBean getBeanByDate(String date){
        if(items!=null && items.size()>0){
            for(int i=items.size()-1;i>=0;i--){
                if(date.equals(items.get(i).getToday_date())){
                    return items.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Returns the later of two days: the stored earliest record day (or today when none is stored)
     * and the registration day. For example, an earliest day before registration gives the
     * registration day.
     */
    public String getEffectiveDate(Context context){
        String date=DateUtils3.getTodayString();
        String minValue=SyncInfoPrefs.getString(context, "minvaluekey_string");
        if(!TextUtils.isEmpty(minValue)){
            date=minValue;
        }
        if(!TextUtils.isEmpty(startDate) && Long.parseLong(startDate)>=Long.parseLong(date)){
            date=startDate;
        }
        return date;
    }

    /**
     * Reads the cache on a new thread and fills under the instance lock, so the listener or
     * broadcast runs on that thread rather than the caller's. The async flag is passed on as
     * fillCalendarData's isLoaded parameter.
     */
    public void loadAsync(final Context context,final OnDataLoadedListener listener,final boolean async){
        Thread t=new Thread(){
            @Override
            public void run() {
                List<IndexCalendarHealthyBean> cached=(List<IndexCalendarHealthyBean>)CacheManager.getInstance().getList(context, "HomeCalculateDataKey",IndexCalendarHealthyBean.class);
                synchronized(HealthCalendar.this){
                    // The cached list replaces the held one entirely; an empty or null cache ends
                    // with a single placeholder for today.
                    items=cached;
                    fillCalendarData(context, listener, true, async);
                }
            }
        };
        t.start();

    }

}
