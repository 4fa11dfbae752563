/*
 * Turns timestamped wearable readings (temperature1 and moveTimes, dated as yyyyMMddHHmm strings,
 * treated as one per minute) into one sleep record per night, then stores, broadcasts and uploads
 * the records. parseAndUploadSleep drives the flow. parseSleepStates buckets readings into
 * noon-to-noon days, rejects days that look unworn, picks an onset from still runs scanned
 * forward, and picks a wake point from the same scan run over the reversed list. It then splits
 * the span into light and deep pieces and grades it. Results go to SleepInfoDao, out as a
 * sleep_computed broadcast and, when online, to the server, with a sync preference flag recording
 * whether that upload went through; the static lastDayValid is written during parsing and shared
 * by every caller.
 */
package com.wellarix.smartpregnancy.bbt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.wellarix.smartpregnancy.dao.SleepInfoDao;
import com.wellarix.smartpregnancy.entity.SleepInfo;
import com.wellarix.smartpregnancy.entity.SleepStateInfo;
import com.wellarix.smartpregnancy.entity.UserLoginInfo;
import com.wellarix.smartpregnancy.entity.ble.SmartDevice;
import com.wellarix.smartpregnancy.entity.db.MTempreature;
import com.wellarix.smartpregnancy.entity.net.BaseResponsBean;
import com.wellarix.smartpregnancy.entity.net.SleepDataBean;
import com.wellarix.smartpregnancy.entity.net.SleepDataResponse;
import com.wellarix.smartpregnancy.entity.net.SleepInfoBean;
import com.wellarix.smartpregnancy.network.WellarixApi;
import com.wellarix.smartpregnancy.prefs.DevicePrefs;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.prefs.SyncInfoPrefs;
import com.wellarix.smartpregnancy.utils.CommonUtils;
import com.wellarix.smartpregnancy.utils.DateUtils3;
import com.wellarix.smartpregnancy.utils.LogBuffer;
import com.wellarix.smartpregnancy.utils.Logger;
import com.wellarix.smartpregnancy.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Tuning values live in instance fields while lastDayValid is static; parseAndUploadSleep builds a
 * fresh instance on each call, so setMinPointCount has effect only on a parser the caller creates
 * and runs itself.
 */
public class SleepParser {

    private static final String TAG = "SleepParser";

    /**
     * Serves three checks in parseSleepStates: the whole input size, each day's size, and the
     * worn-point minimum passed to isWornEnough.
     */
    private int minPointCount = 180;    //最低数据点数量，三小时的分钟数据
    /**
     * Only temperature1 is tested against this, with >=, in the worn-point count, the start/stop
     * candidate filter, the max-turn search and the low-temperature check before a candidate.
     */
    private float feverTemperature = 34.0f; //佩戴温度 如果该温度以下视为未佩戴

    /**
     * Overwritten for every day that reaches the wear check, so after parsing it holds the result
     * for the last such day in map iteration order; parseAndUploadSleep forces it false when no
     * night is parsed. Being static, all parser instances share it.
     */
    public static boolean lastDayValid = false;

    public static final String LAST_DAY_SLEEP_TOTAL_TIME_KEY = "LASTEST_DAY_SLEEP_TOTAL_TIME";

    /**
     * Sends all given nights in a single request under the logged-in user's id. When nobody is
     * logged in it returns before building anything and leaves the sync flag as it was.
     */
    private static void uploadSleepStates(Context context, List<SleepStateInfo> stateList) {
        UserLoginInfo loginInfo = LoginPrefs.getLoginInfo(context);
        if (!loginInfo.isLogin) {
            return;
        }
        SmartDevice device = DevicePrefs.getDevice(context);
        Logger.warn(TAG, "开始上传睡眠数据到服务器");
        List<SleepInfoBean> list = new ArrayList<>();
        for (SleepStateInfo sleepStateInfo : stateList) {
            SleepInfoBean bean = new SleepInfoBean();
            bean.uid = loginInfo.id;
            // A missing paired device is sent as the literal text null rather than an absent
            // field.
            bean.device_id = device == null ? "null" : device.getDeviceAddress();
            bean.start_time = sleepStateInfo.startSleepTime;
            bean.end_time = sleepStateInfo.stopSleepTime;
            bean.sleep_time = sleepStateInfo.totalTime;
            bean.deep_sleep = sleepStateInfo.deepTime;
            bean.shallow_sleep = sleepStateInfo.shallowTime;
            bean.clear_head = sleepStateInfo.wakeTime;
            bean.sleep_status = sleepStateInfo.sleepStatus;
            // The light/deep segment list from buildSleepInfos travels as a nested JSON string
            // inside each record.
            bean.sleep_info = JSON.toJSONString(sleepStateInfo.sleepInfoList);
            bean.create_date = sleepStateInfo.date;
            bean.ext = "";

            list.add(bean);
        }

        List<NameValuePair> params = CommonUtils.getBaseParams();
        params.add(new BasicNameValuePair("uid", loginInfo.id));
        params.add(new BasicNameValuePair("data", JSON.toJSONString(list)));

        Object data = WellarixApi.createUserSleep(params, context);
        if (data != null && data instanceof BaseResponsBean) {
            BaseResponsBean bean = (BaseResponsBean) data;
            // The save_sleepparserdata_key flag is set to 1 on any non-zero return code, a null
            // reply or a reply of another type, and cleared only when the server answers 0.
            if (!"0".equals(bean.return_code)) {
                SyncInfoPrefs.putString(context, "save_sleepparserdata_key", "1");
                LogBuffer.buffer.append(
                        "UPLOAD sleep data failed. return_code = " + bean.return_code + ", return_msg = "
                                + bean.return_message + "\n");
            } else {
                LogBuffer.buffer.append("UPLOAD sleep data succeed.");
                SyncInfoPrefs.putString(context, "save_sleepparserdata_key", "");
            }
        } else {
            SyncInfoPrefs.putString(context, "save_sleepparserdata_key", "1");
            LogBuffer.buffer.append("UPLOAD sleep data failed.");
        }
    }

    /**
     * Passes the caller's params straight to the sleep query and saves the returned records only
     * when return_code is 0; any other code, a null or differently typed reply, or an exception
     * leaves the DAO untouched, and exceptions are only printed.
     */
    public static void downloadSleepData(List<NameValuePair> params, Context context) {
        try {
            Object data = WellarixApi.getUserSleep(params, context);
            if (data == null || !(data instanceof SleepDataResponse)) {
                return;
            }

            SleepDataResponse sleepDataResponse = (SleepDataResponse) data;
            if (sleepDataResponse.return_code.equals("0")) {
                List<SleepDataBean> listSleep = sleepDataResponse.return_data;
                SleepInfoDao.getInstance(context).saveSleepData(listSleep);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds up the l lengths of segments whose t equals type; parseSleepStates uses t=1 for deep
     * minutes. An empty list gives 0.
     */
    private int sumDurationByType(List<SleepInfo> sleepInfoList,int type){
        if(sleepInfoList.size()==0){
            return 0;
        }
        int sum = 0;
        for(SleepInfo sleepInfo : sleepInfoList){
            if(sleepInfo.t==type){
                sum += sleepInfo.l;
            }
        }
        return sum;
    }

    /**
     * Counts points in the inclusive range [x, y] whose moveTimes exceeds 10, after clamping x to
     * 0 and y to the last index. For example moveTimes 0, 12, 11, 10 over x..y gives 2.
     */
    private int countAwakeMinutes(List<MTempreature> tempreatureList, int x, int y){
        if (x<0) {
            x=0;
        }
        if (y>=tempreatureList.size()-1) {
            y=tempreatureList.size()-1;
        }
        int count  = 0;
        for (int i = x; i <=y; i++) {
            if(tempreatureList.get(i).moveTimes>10){
                count++;
            }
        }
        System.out.println("清醒时间："+count);
        return count;
    }

    /**
     * Parses both yyyyMMddHHmm strings and returns the whole minutes between them, truncated and
     * negative when stopDate is earlier; 01:30 to 03:15 on the same day gives 105.
     */
    private int minutesBetween(String startDate,String stopDate){
        Date startTime = DateUtils3.parseDateWithPattern(startDate,"yyyyMMddHHmm");
        Date stopTime = DateUtils3.parseDateWithPattern(stopDate,"yyyyMMddHHmm");
        int mis = (int)((stopTime.getTime()-startTime.getTime())/(1000*60L));
        return mis;
    }

    /**
     * Scans from startSleepIndex to the end over worn points and remembers the first point whose
     * moveTimes beats the running maximum. It stops early at the first such point with 40 or more
     * moves, otherwise it ends on the largest value's first occurrence. Moves 5, 12, 8, 45 return
     * the index of 45; 5, 12, 8 return the index of 12. It returns -1 when no worn point after the
     * start moved at all.
     */
    private int findWakePointByMaxTurn(List<MTempreature> tempreatureList, int startSleepIndex) {
        int findStopSleepPoint = -1;
        int moveCount = 0;
        for(int index = startSleepIndex;index< tempreatureList.size();index++){
            MTempreature point  = tempreatureList.get(index);
            if(point.temperature1>=feverTemperature){
                //如果温度不低于佩戴温度
                int tempTurnCount = point.moveTimes;
                if(tempTurnCount>moveCount){
                    if (tempTurnCount>=40) {
                        moveCount = tempTurnCount;
                        findStopSleepPoint = index;
                        break;
                    }else{
                        moveCount = tempTurnCount;
                        findStopSleepPoint = index;
                    }
                }
            }
        }
        System.out.println("moveCount:"+moveCount);
        return findStopSleepPoint;
    }

    /**
     * Collects runs of consecutive moveTimes==0 points at least 120 long inside [startWith,
     * endTo], ignoring temperature. Returns null, not an empty list, when the range is empty or
     * inverted or no run is long enough; isWornEnough subtracts the run lengths from the day's
     * valid points.
     */
    private List<SleepSegment> findStillSegments(List<MTempreature> tempreatureList,int startWith,int endTo){
        if(startWith >= endTo){
            System.out.println("getUnAdornList:开始点大于结束点，无法遍历");
            return null;
        }
        List<SleepSegment> sleepSegments = new ArrayList<SleepSegment>();
        if(startWith<0){
            startWith=0;
        }
        if(endTo>=tempreatureList.size()-1){
            endTo=tempreatureList.size()-1;
        }
        int startPoint = -1;
        int endPoint = -1;
        for(int i=startWith;i<=endTo;i++) {
            MTempreature point = tempreatureList.get(i);
            if(point.moveTimes==0){
                if(startPoint==-1){
                    startPoint = i;
                }
                // Without this, a still run touching endTo would never get an end point and would
                // be dropped.
                if(i==endTo){
                    endPoint = i;
                }
            }else {
                if(startPoint!=-1){
                    endPoint = i-1;
                }
            }
            if(startPoint==-1||endPoint==-1){
                continue;
            }
            int count = endPoint-startPoint+1;
            if(count>=120){
                SleepSegment sleepSegment = new SleepSegment();
                sleepSegment.startDate = tempreatureList.get(startPoint).date;
                sleepSegment.endDate = tempreatureList.get(endPoint).date;
                sleepSegment.durationMinutes = count;
                sleepSegments.add(sleepSegment);
            }
            startPoint=-1;
            endPoint=-1;
        }
        return sleepSegments.size()>0?sleepSegments:null;
    }

    /**
     * Finds wake candidates by running findStartIndices over the list reversed in place, so a
     * still run's last point becomes its first and the before/after window checks swap sides. Each
     * index j is mapped back with size-1-j, so the returned list runs from the latest candidate to
     * the earliest. The caller's list is reordered during the call and restored afterwards, and an
     * exception inside would leave it reversed.
     */
    private List<Integer> findStopIndices(List<MTempreature> points,int minCount,int maxCount,int nextSumCount,
                                          int stepOneWidth,int stepOneThresholdSum, int stepTwoWidth, int stepTwoThresholdSum, boolean isCheckStepThree,
                                          int stepThreeBeginWidth, int stepThreeWidth,int stepThreeThresholdSum){
        Collections.reverse(points);//倒置集合方便判断
        List<Integer> indexList = findStartIndices(points,minCount,maxCount,nextSumCount,stepOneWidth,stepOneThresholdSum,stepTwoWidth,stepTwoThresholdSum,isCheckStepThree,stepThreeBeginWidth,stepThreeWidth,stepThreeThresholdSum);
        Collections.reverse(points); //再次倒置
        if(indexList!=null){
            List<Integer> stopIndexList = new ArrayList<>();
            for (int i=0;i<indexList.size();i++){
                stopIndexList.add(points.size()-1-indexList.get(i));
            }
            return stopIndexList;
        }else{
            return null;
        }
    }

    private List<Integer> findDefaultStopIndices(List<MTempreature> points){
        return findStopIndices(points,3,120,20,30,40,30,40,true,30,30,40);
    }

    private List<Integer> findStopIndicesWithThresholds(List<MTempreature> points,int stepOneThresholdSum,
                                                        int stepTwoThresholdSum,boolean isCheckStepThree){
        return findStopIndices(points,3,120,20,30,stepOneThresholdSum,30,stepTwoThresholdSum,isCheckStepThree,30,30,40);
    }

    /**
     * Default pass: a still run of 3 to 121 worn points, next point with at most 20 moves, fewer
     * than 40 moves in the 30 points from the run start, and fewer than 40 moves in the 30 points
     * after those. The same values feed findDefaultStopIndices.
     */
    private List<Integer> findDefaultStartIndices(List<MTempreature> points){
        return findStartIndices(points,3,120,20,30,40,30,40,true,30,30,40);
    }

    /**
     * Fallback pass used when the default finds nothing: it skips the third window and rejects a
     * candidate for a quiet lead-in only when the 30 points before it hold at most the given
     * step-two sum (20 in parseSleepStates) instead of 40.
     */
    private List<Integer> findStartIndicesWithThresholds(List<MTempreature> points,int stepOneThresholdSum,
                                                         int stepTwoThresholdSum,boolean isCheckStepThree){
        return findStartIndices(points,3,120,20,30,stepOneThresholdSum,30,stepTwoThresholdSum,isCheckStepThree,30,30,40);
    }

    /**
     * Returns the first index of each still run (moveTimes 0 and worn temperature) that passes
     * every window test, in ascending order, or null when none does.
     */
    private List<Integer> findStartIndices(List<MTempreature> points,int minCount,int maxCount,int nextSumCount,
                                           int stepOneWidth, int stepOneThresholdSum, int stepTwoWidth,
                                           int stepTwoThresholdSum, boolean isCheckStepThree, int stepThreeBeginWidth,
                                           int stepThreeWidth, int stepThreeThresholdSum){
        List<Integer> indexList = new ArrayList<>();
        int beginPoint = -1;
        int endPoint = -1;
        int count,end;

        for(int i=0;i<points.size();i++){
            MTempreature currentPoint = points.get(i);
            // A point breaks the run either by moving or by reading below the worn temperature.
            if(currentPoint.moveTimes==0&&currentPoint.temperature1>=feverTemperature){
                if(beginPoint==-1){
                    beginPoint = i;
                }
            }else{
                if(beginPoint!=-1){
                    endPoint = i-1;
                }
            }
            if(beginPoint!=-1&&endPoint!=-1){
                count = endPoint-beginPoint;
                // count is run length minus one, so the range test accepts runs of minCount to
                // maxCount+1 points, 3 to 121 with the defaults. endPoint is only set once a later
                // point broke the run, so end+1 always exists and a run reaching the last point is
                // never judged. A candidate is also rejected when the 30 points before it were
                // quiet (move sum within stepTwoThresholdSum) and either averaged worn temperature
                // or held 5 moves or fewer.
                end = endPoint;
                //静止段长度在范围内、其后一点体动不大、之后一段无频繁体动、之前不是安静躺下状态、
                //且第三步检查之后一段无频繁体动时，才作为开始入睡时间点
                if(count>=minCount-1&&count<=maxCount&&points.get(end+1).moveTimes<=nextSumCount
                        &&!hasMovementAfter(points,stepOneWidth,stepOneThresholdSum,beginPoint)
                        &&!(isQuietBefore(points,stepTwoWidth,stepTwoThresholdSum,beginPoint)&&isLowTempQuiet(points,stepTwoWidth,beginPoint))
                        &&!(isCheckStepThree&&hasMovementAfter(points,stepThreeWidth,stepThreeThresholdSum,beginPoint+stepThreeBeginWidth))){
                    indexList.add(beginPoint);
                }
                beginPoint = -1;
                endPoint = -1;
            }
        }
        // Null rather than empty is what makes parseSleepStates try its fallback pass.
        return indexList.size()==0?null:indexList;
    }

    /**
     * 从begin开始向后nextSumCount个点的体动之和不小于sumMove时返回true，超出数据范围也返回true
     */
    private boolean hasMovementAfter(List<MTempreature> table, int nextSumCount, int sumMove,int begin){
        // Example: begin 10 and nextSumCount 30 sum indices 10 to 39 and need begin+30 to be at
        // most the last index; a window that does not fit counts as movement, which rejects the
        // candidate.
        if(begin>=table.size()-1){
            return true;
        }
        int end = begin+nextSumCount;
        if(end>table.size()-1){
            return true;
        }
        int moveSum=0;
        for(int x=begin;x<end;x++){
            MTempreature tableBean = table.get(x);
            moveSum+=tableBean.moveTimes;
        }
        return moveSum>=sumMove;
    }

    /**
     * 检查point前reviseWidth个点：窗口不足返回false；平均温度低于佩戴温度时，体动之和不超过5才返回true；否则返回true
     */
    private boolean isLowTempQuiet(List<MTempreature> table,int reviseWidth,int point) {
        // Its result only matters together with isQuietBefore in the rejection test of
        // findStartIndices.
        int begin = point -reviseWidth;
        if(begin<0){
            return false;
        }
        float threeHourTempreatureSum = 0;
        for (int x=begin;x<point;x++){
            threeHourTempreatureSum = threeHourTempreatureSum + table.get(x).temperature1;
        }
        if(threeHourTempreatureSum/reviseWidth<feverTemperature){
            //前面一段时间温度很低，再检查是否很安静
            return isQuietBefore(table,reviseWidth,5,point);
        }else{
            return true;
        }
    }

    /**
     * Sums moveTimes over the width points before point, excluding point itself; too few earlier
     * points returns false, so a candidate near the start of the list is never rejected for a
     * quiet lead-in.
     */
    private boolean isQuietBefore(List<MTempreature> table,int width,int threshold,int point){
        int begin = point - width;
        if(begin < 0 ){
            return false;
        }
        int moveCount = 0;
        for (int x = begin;x<point;x++){
            MTempreature tempP = table.get(x);
            moveCount+=tempP.moveTimes;
        }
        return moveCount<=threshold;
    }

    /**
     * Buckets readings by the yyyyMMdd prefix of their date, moving anything strictly after 12:00
     * to the next day's key, so an evening and the following morning share a key. A reading at
     * 13:05 goes under the following day, one at exactly 12:00 stays. Input order is kept within
     * each bucket, but the HashMap itself has no key order.
     */
    private Map<String, List<MTempreature>> groupByDate(List<MTempreature> points) {
        Map<String, List<MTempreature>> listMap = new HashMap<String, List<MTempreature>>();
        for (int i = 0; i < points.size(); i++) {
            MTempreature point = points.get(i);
            String date = point.date;
            String tempreatureDate = date.substring(0, 8);
            String oneDayTime = tempreatureDate + "1200";
            // The comparison relies on date being exactly 12 digits so it lines up with the
            // 8-digit prefix plus 1200.
            long now = Long.parseLong(date);
            long nextDay = Long.parseLong(oneDayTime);
            if (now > nextDay) {
                //12:00之后的数据记在下一天
                String otherDayStr = DateUtils3.addDaysToString(tempreatureDate, 1);
                if (listMap.containsKey(otherDayStr)) {
                    listMap.get(otherDayStr).add(point);
                } else {
                    List<MTempreature> newListTemp = new ArrayList<>();
                    newListTemp.add(point);
                    listMap.put(otherDayStr, newListTemp);
                }
            } else {
                if (listMap.containsKey(tempreatureDate)) {
                    listMap.get(tempreatureDate).add(point);
                } else {
                    List<MTempreature> newListTemp = new ArrayList<>();
                    newListTemp.add(point);
                    listMap.put(tempreatureDate, newListTemp);
                }
            }
        }
        return listMap;
    }


    /**
     * These HHmm suffixes are appended to a yyyyMMdd day key and compared as numbers with reading
     * dates: onset choice uses 18:00 and 20:00 of the previous day, stop choice 04:00 and 10:00 of
     * the key day, and the final window check 18:00 and 10:00.
     */
    private String sleepStartCutoff = "1800";//入睡时间可能的开始时间截止点
    private String previousDayCutoff = "2000";//入睡时间截止点
    private String morningCutoff = "0400";//次日凌晨滑动截止时间
    private String stopCutoff = "1000";//起床凌晨滑动截止时间

    //睡眠评价，输入总时长，和深睡时长
    private String rateSleepQuality(int totalTime, int deepTime) {
        String quality = "";
        if (totalTime >= (60 * 7.5) && deepTime >= (1 * 60)) {
            quality = "优";
        } else if (totalTime >= (60 * 7.5) && deepTime < (1 * 60)) {
            quality = "良";
        } else if (totalTime >= (60 * 6) && totalTime < (60 * 7.5) && deepTime >= (1 * 60)) {
            quality = "优";
        } else if (totalTime >= (60 * 6) && totalTime < (60 * 7.5) && deepTime < (1 * 60)) {
            quality = "良";
        } else {
            quality = "差";
        }
        return quality;
    }


    /**
     * Overwrites moveTimes with 100 on the last five points in place; a list shorter than five
     * makes the first index negative and throws.
     */
    private void markTrailingMoves(List<MTempreature> trailingFeverPoints) {
        for (int i = trailingFeverPoints.size() - 5; i <= trailingFeverPoints.size() - 1; i++) {
            trailingFeverPoints.get(i).moveTimes = 100;
        }
    }

    /**
     * Returns null for null input, input under minPointCount, or no day buckets; otherwise a list,
     * possibly empty, with one record per accepted day in map iteration order, not by date.
     */
    public List<SleepStateInfo> parseSleepStates(List<MTempreature> list) {
        List<Integer> markStartIndexList = null;//初始开始时间点，可能包含多个切合条件时间点
        List<Integer> markStopIndexList = null;//初始结束时间点，可能包含多个切合条件时间点
        boolean isWearTemperature;//是否佩戴温度
        String nextDay;
        String nextDayTime;
        int findStartSleepPoint; //开始入睡时间点
        int findStopSleepPoint; //结束入睡时间点
        if (list == null) {
            System.out.println("SleepParser:list为空");
            return null;
        } else {
            if (list.size() < minPointCount) {
                System.out.println("SleepParser:list小于三小时,无睡眠数据");
                return null;
            } else {
                System.out.println("SleepParser:开始解析,list原始个数为：" + list.size());
            }
        }
        Map<String, List<MTempreature>> sleepMap = groupByDate(list);
        Set<Map.Entry<String, List<MTempreature>>> subTableSet = sleepMap.entrySet();
        if (subTableSet.isEmpty()) {
            System.out.println("划分天数为空");
            return null;
        }
        List<SleepStateInfo> resultList = new ArrayList<SleepStateInfo>();
        for (Map.Entry<String, List<MTempreature>> subTableEntry : subTableSet) {
            String currentTableKey = subTableEntry.getKey();
            List<MTempreature> points = subTableEntry.getValue();
            System.out.println("开始分析的日期为:" + currentTableKey + "  " + points.get(0).date + "~" + points.get(points.size() - 1).date);
            // A day with too few readings is skipped without touching lastDayValid.
            if (points.size() < minPointCount) {
                System.out.println("该天的分钟数据小于" + minPointCount + "个，该天不参与睡眠数据计算");
                continue;
            }
            isWearTemperature = isWornEnough(points, minPointCount);
            if (!isWearTemperature) {
                //如果该天温度有效点或非静止点少于minPointCount个，认为未佩戴
                lastDayValid=false;
                continue;
            } else {
                lastDayValid =true;
                System.out.println("通过佩戴监测，开始分析");
            }
            markStartIndexList = findDefaultStartIndices(points);
            if (markStartIndexList==null){
                System.out.println("第一次未算出开始时间点集合");
                // The fallback is looser; if it also finds nothing the day gets no record.
                markStartIndexList = findStartIndicesWithThresholds(points, 40, 20, false);
                if (markStartIndexList == null) {
                    System.out.println("第二次未算出开始开始时间点集合");
                    continue;
                }else{
                    System.out.println("第二次算出开始时间点集合");
                }
            }
            System.out.println("算出开始开始时间点集合:");
            findStartSleepPoint=-1;
            if(markStartIndexList.size()>0){
                // Candidates are ascending. Each one replaces the previous pick until one falls
                // after 20:00 of the previous day, and a candidate after 04:00 of the key day is
                // taken only when the current pick is not after 18:00 of the previous day. Picks
                // at 14:00 then 05:00 end on 05:00, 19:00 then 05:00 keep 19:00, and 15:00, 19:00,
                // 21:00 end on 21:00.
                for(int perIndex=0;perIndex<markStartIndexList.size();perIndex++){
                    int range = markStartIndexList.get(perIndex);
                    MTempreature point = points.get(range);
                    if(point.temperature1>=feverTemperature){
                        String sleepEndTime =  currentTableKey+morningCutoff;
                        if(findStartSleepPoint!=-1&&Long.parseLong(point.date)>Long.parseLong(sleepEndTime)){
                            MTempreature preStartPoint = points.get(findStartSleepPoint);
                            String sleepStartTimeCutoff = DateUtils3.addDaysToString(currentTableKey,-1)+sleepStartCutoff;
                            if(Long.parseLong(preStartPoint.date)>Long.parseLong(sleepStartTimeCutoff)){
                                break;//已有前一天18点之后的入睡点时，不再取早上4点之后的点
                            }
                        }
                        findStartSleepPoint=range;
                        System.out.println("符合大于"+feverTemperature+"度的，开始时间点为第"+perIndex+"个");
                        nextDay = DateUtils3.addDaysToString(currentTableKey,-1);
                        Logger.debug("preDaykey===",nextDay);
                        if (Long.parseLong(point.date)>Long.parseLong(nextDay+previousDayCutoff)){
                            break;//入睡点晚于前一天20点，停止查找
                        }
                    }
                }
            }else{
                System.out.println("SleepParser:未解析出" + currentTableKey + "开始入睡时间");
                continue;
            }
            // Falls back to the earliest candidate when none was picked.
            if(findStartSleepPoint==-1){
                System.out.println("无符合大于"+feverTemperature+"度的开始时间点，默认取第0个:"+markStartIndexList.get(0));
                findStartSleepPoint = markStartIndexList.get(0);
            }
            // This list is ordered latest first, so get(0) below is the latest wake candidate.
            markStopIndexList = findDefaultStopIndices(points);
            if(markStopIndexList==null){
                System.out.println("第一次未算出结束时间点集合");
                markStopIndexList = findStopIndicesWithThresholds(points, 40, 20, false);
                if (markStopIndexList== null) {
                    System.out.println("第二次未算出结束时间点集合");
                    System.out.println("以起始时间之后，最大的一次翻身作为醒来的时间");
                    markStopIndexList = new ArrayList<>();
                    // When both passes fail, a single index from findWakePointByMaxTurn stands in,
                    // and it may be -1.
                    markStopIndexList.add(findWakePointByMaxTurn(points,findStartSleepPoint));
                }
                System.out.println("第二次算出结束时间点集合");
            }
            findStopSleepPoint=-1;
            if(markStopIndexList.size()>0){
                // Walking from the latest candidate backwards, only points after the onset
                // qualify. The first qualifying one is kept and ends the search if it falls before
                // 10:00; otherwise earlier candidates keep replacing it until one lands before
                // 10:00, and one before 04:00 stops the search without replacing. Candidates at
                // 11:30, 07:10, 02:00 give 07:10; 11:30 then 02:00 give 11:30.
                for(int perIndex=0;perIndex<markStopIndexList.size();perIndex++){
                    int range = markStopIndexList.get(perIndex);
                    if (range==-1){
                        continue;//findWakePointByMaxTurn未找到时为-1
                    }
                    MTempreature point = points.get(range);
                    if(point.temperature1>=feverTemperature&&range>findStartSleepPoint){
                        String sleepEndTime =  currentTableKey+morningCutoff;
                        if(findStopSleepPoint!=-1&&Long.parseLong(point.date)< Long.parseLong(sleepEndTime)){
                            break;//已有结束点时，不再取早上4点之前的点
                        }
                        findStopSleepPoint=range;
                        System.out.println("符合大于"+feverTemperature+"度的，结束时间点为第"+perIndex+"个");
                        nextDayTime = currentTableKey + stopCutoff;
                        if(Long.parseLong(point.date)<Long.parseLong(nextDayTime)){
                            break;//结束点早于当天10点，停止查找
                        }
                    }
                }
                if(findStopSleepPoint==-1){
                    System.out.println("无符合大于"+feverTemperature+"度的结束时间点，默认取第0个:"+markStopIndexList.get(0));
                    // If even the latest candidate lies before the onset, the max-turn search
                    // decides; a -1 result stays below the onset and the day is dropped by the
                    // check below.
                    if(markStopIndexList.get(0)<findStartSleepPoint){
                        System.out.println("以起始时间之后，最大的一次翻身作为醒来的时间");
                        findStopSleepPoint = findWakePointByMaxTurn(points,findStartSleepPoint);
                    }else{
                        findStopSleepPoint = markStopIndexList.get(0);
                    }
                }
            }else{
                System.out.println("SleepParser:未解析出" + currentTableKey + "醒来时间");
                continue;
            }
            System.out.println("findStartSleepPoint:"+findStartSleepPoint+"findStopSleepPoint:"+findStopSleepPoint);
            if(findStopSleepPoint<findStartSleepPoint){
                System.out.println("SleepParser:结束时间大于开始时间，解析错误");
                continue;
            }
            // Counts points inclusively; indices 100 to 579 give 480, treated as minutes.
            int totalTime = findStopSleepPoint-findStartSleepPoint+1;

            // A night under 240 is stretched to the latest candidate when that lies after the
            // current stop and still keeps the span under 540. Example: start 100, stop 250 (151)
            // and latest candidate 500 give 401, so the stop moves to 500; a latest candidate at
            // 700 (601) is ignored.
            if(totalTime < 240 && markStopIndexList.size() >0){
                int tempPoint = markStopIndexList.get(0);
                if(findStopSleepPoint < tempPoint){
                    //当前验证得到时长小于4小时，取第0个点作为候选点，如果两个时间点之间间隔不足9小时，则取第0个作为最终结束点
                    int sameTotalTime = tempPoint-findStartSleepPoint+1;
                    if(sameTotalTime < 540){
                        findStopSleepPoint = tempPoint;
                        totalTime = findStopSleepPoint-findStartSleepPoint +1;
                    }
                }
            }

            SleepStateInfo sleepStateInfo = new SleepStateInfo();
            sleepStateInfo.date = currentTableKey;
            MTempreature sleepNode = points.get(findStartSleepPoint);
            MTempreature wakeNode = points.get(findStopSleepPoint);
            Logger.debug("睡眠解析----","入睡时间："+sleepNode.date+"   醒来时间："+wakeNode.date);
            sleepStateInfo.startSleepTime = sleepNode.date;
            sleepStateInfo.stopSleepTime = wakeNode.date;
            System.out.println("SleepParser:" + currentTableKey + "开始入睡时间：" + sleepNode.date);
            System.out.println("SleepParser：" + currentTableKey + "醒来时间：" + wakeNode.date);
            String fixStartTime = currentTableKey+stopCutoff; //当天10点
            String preFixStopTime = DateUtils3.addDaysToString(currentTableKey,-1)+sleepStartCutoff; //前一天18点
            // Drops the night when onset falls after 10:00 of the key day or waking falls before
            // 18:00 of the previous day.
            if (Long.parseLong(sleepStateInfo.startSleepTime)>Long.parseLong(fixStartTime)||
                    Long.parseLong(sleepStateInfo.stopSleepTime)<Long.parseLong(preFixStopTime)){
                continue;
            }
            // Out-of-range totals are only logged; the night is still stored.
            if (totalTime < 240 ||  totalTime > 600){
                Logger.debug("睡眠疑似异常点====================================睡眠总时长：",totalTime/60+":"+totalTime%60);
            }
            sleepStateInfo.totalTime = totalTime;
            // Light and deep pieces tile start through stop without gaps, so their l values add up
            // to totalTime.
            List<SleepInfo> sleepInfoList = buildSleepInfos(points, findStartSleepPoint, findStopSleepPoint);
            sleepStateInfo.sleepInfoList = sleepInfoList;
            int deepSleepTime = sumDurationByType(sleepInfoList,1);//1为深睡
            sleepStateInfo.deepTime = deepSleepTime;
            sleepStateInfo.wakeTime = countAwakeMinutes(points,findStartSleepPoint,findStopSleepPoint);
            // Deep minutes all have moveTimes 0 and awake minutes more than 10, so the two never
            // overlap and shallowTime cannot go negative.
            int shallowSleep = totalTime-deepSleepTime-sleepStateInfo.wakeTime;
            sleepStateInfo.shallowTime = shallowSleep;
            String sleepStatus = rateSleepQuality(totalTime,deepSleepTime);
            sleepStateInfo.sleepStatus = sleepStatus;
            resultList.add(sleepStateInfo);
        }
        return resultList;
    }

    //把x到y之间划分为浅睡(t=0)和深睡(t=1)片段
    private List<SleepInfo> buildSleepInfos(List<MTempreature> table,int x,int y){
        if(x<0){
            x=0;
        }
        if(y>table.size()-1){
            y=table.size()-1;
        }
        List<SleepInfo> sleepInfoList = new ArrayList<SleepInfo>();
        int startPoint=-1;
        int endPoint=-1;
        int sleepBase=-1;
        for(int i=x;i<=y;i++){
            MTempreature temp = table.get(i);
            if(temp.moveTimes==0){
                if(startPoint==-1){
                    startPoint = i;
                }
                // A run touching y is closed here so it is split before the final light piece is
                // written in the same iteration.
                if(i==y){
                    endPoint = i;
                }
            }else{
                if(startPoint!=-1){
                    endPoint = i-1;
                }
            }
            // Set only on the first iteration, to x.
            if(sleepBase==-1){
                sleepBase=i;
            }
            if(startPoint!=-1&&endPoint!=-1){
                int count = endPoint-startPoint+1;
                if(count>=20){
                    // For a run of 40 points starting at 100: quarter 10, deep 110 to 131 (22
                    // points, since the end is startPoint+3q+1), light from sleepBase to 109, and
                    // the next light piece starts at 132 inside the same run.
                    int sleepCount = count/4;
                    int sleepStartBase = startPoint+sleepCount;
                    int sleepEndBase = startPoint+sleepCount*3+1;
                    int sleepBaseCount = sleepEndBase-sleepStartBase+1;
                    SleepInfo startBaseSleep = new SleepInfo();
                    int sleepResultFit = sleepStartBase-1;
                    startBaseSleep.s = table.get(sleepBase).date;
                    startBaseSleep.e = table.get(sleepResultFit).date;
                    startBaseSleep.t = 0;
                    startBaseSleep.l = sleepResultFit-sleepBase+1;
                    sleepInfoList.add(startBaseSleep);
                    System.out.println("x:"+sleepBase+"y:"+sleepResultFit+"开始："+table.get(sleepBase).date +"结束："+table.get(sleepResultFit).date+"时长："+(startBaseSleep.l));
                    sleepBase = sleepEndBase+1;
                    SleepInfo deepSleep = new SleepInfo();
                    deepSleep.t=1;
                    deepSleep.s = table.get(sleepStartBase).date;
                    deepSleep.e = table.get(sleepEndBase).date;
                    System.out.println("深睡时长："+(sleepBaseCount)+"深度睡眠开始："+table.get(sleepStartBase).date+"深度睡眠结束："+table.get(sleepEndBase).date);
                    deepSleep.l = sleepBaseCount;
                    sleepInfoList.add(deepSleep);
                }
                startPoint=-1;
                endPoint=-1;
            }
            if(i==y){
                SleepInfo lastSleep = new SleepInfo();
                lastSleep.s = table.get(sleepBase).date;
                lastSleep.e = table.get(i).date;
                lastSleep.t = 0;
                lastSleep.l = i-sleepBase+1;
                sleepInfoList.add(lastSleep);
                System.out.println("x:"+sleepBase+"y:"+i+"开始："+table.get(sleepBase).date +"结束："+table.get(i).date+"时长："+lastSleep.l);
            }
        }
        return sleepInfoList;
    }

    /**
     * Fails when fewer than wornCount readings are at worn temperature, or when removing every
     * still run of 120+ points leaves fewer than wornCount. Example with 180: 600 readings with
     * still runs of 150 and 300 leave 150, so the day counts as unworn.
     */
    private boolean isWornEnough(List<MTempreature> points, int wornCount) {
        int feverCount = 0;
        for (MTempreature point : points) {
            if (point.temperature1 >= feverTemperature) {
                feverCount = feverCount + 1;
            }
        }
        if (feverCount < wornCount) {
            System.out.println("该天温度高于" + feverTemperature + "度的点小于：" + wornCount + "个，认为未佩戴");
            return false;
        }
        List<SleepSegment> unAdornList = findStillSegments(points, 0, points.size() - 1);
        if (unAdornList != null && unAdornList.size () >0) {
            int unAdornCount = 0;
            for (SleepSegment unAdornSegment : unAdornList) {
                unAdornCount = unAdornCount + unAdornSegment.durationMinutes;
            }
            int validCount = points.size() - unAdornCount;
            if (validCount < wornCount) {
                System.out.println("该天有效的点小于：" + wornCount + "个，认为未佩戴");
                return false;
            }
        }
        return true;
    }

    /**
     * Also changes the per-day and worn-point minimums, not just the overall input size check.
     */
    public void setMinPointCount(int minPointCount) {
        this.minPointCount = minPointCount;
    }

    /**
     * The cast assumes an ArrayList, which parseSleepStates builds; receivers read the list under
     * ComputedSleepValues for action sleep_computed.
     */
    private static void broadcastSleepResult(Context context, List<SleepStateInfo> sleepStateList) {
        Bundle bundle = new Bundle();
        ArrayList<SleepStateInfo> arrayList = (ArrayList<SleepStateInfo>) sleepStateList;
        bundle.putSerializable("ComputedSleepValues", arrayList);

        // 产生一个Intent：
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setAction("sleep_computed");
        context.sendBroadcast(intent);
    }

    /**
     * Non-static inner class, so instances belong to a SleepParser; durationMinutes is the run
     * length in points.
     */
    public class SleepSegment {
        public int durationMinutes;
        public String startDate;
        public String endDate;
    }

    /**
     * Order is parse, save to SleepInfoDao, broadcast, then upload if online or set the sync flag
     * to 1 if not. Any exception along the way is caught and printed, so a failure after saving
     * leaves the stored records without broadcast or upload.
     */
    public static void parseAndUploadSleep(Context context, List<MTempreature> tableBeanList){
        try {
            LogBuffer.buffer.append("ALGORITHM " + "PARSE " + "[ SLEEP ] " + "====> " + "\n");
            SleepParser parser = new SleepParser();
            List<SleepStateInfo> sleepStateInfos = parser.parseSleepStates(
                    tableBeanList);
            // An empty result also clears lastDayValid, overriding whatever parsing set.
            if (sleepStateInfos == null || sleepStateInfos.size() == 0) {
                Logger.warn(TAG,
                        "未解析出睡眠数据");
                LogBuffer.buffer.append("ALGORITHM " + "PARSE " + "SLEEP [ FAILED ] " + "");
                LogBuffer.buffer.append("\n\n");
                lastDayValid=false;
                return;
            } else {
                LogBuffer.buffer.append("ALGORITHM " + "PARSE " + "SLEEP [ SUCCEED ] " + "");
                LogBuffer.buffer.append("\n\n");
                SleepInfoDao.getInstance(context).saveSleepStates(sleepStateInfos);
                broadcastSleepResult(context, sleepStateInfos);
                if (NetworkUtils.isNetworkAvailable(context)) {
                    LogBuffer.buffer.append("[SLEEP]" + "," + "  Net connected" + "\n");
                    LogBuffer.buffer.append(" start upload sleep data ... " + "\n");
                    uploadSleepStates(context, sleepStateInfos);
                    LogBuffer.buffer.append(" end upload sleep data ... " + "\n");
                } else {
                    LogBuffer.buffer.append("[SLEEP]" + "," + "  Net disconnected" + "\n");
                    SyncInfoPrefs.putString(context, "save_sleepparserdata_key", "1");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
