/*
 * Turns denoised temperature and sleep readings from the device into per-minute records, then
 * uploads them, stores them and computes daily basal body temperature (BBT) from them.
 * parseAndUpload is the entry point. It first posts device info on a background thread, then pairs
 * the two input lists into MTempreature records, posts them to the server on the calling thread,
 * and saves them to TemperatureDao on another thread. calculateBbt runs BbtCalculator over stored
 * records, then saves, broadcasts and uploads the results. When an upload cannot happen or the
 * server rejects it, a flag is set in SyncInfoPrefs. The static context is replaced by each new
 * instance, and the static helpers read whichever context was set last.
 */
package com.wellarix.smartpregnancy.sync;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.wellarix.smartpregnancy.activity.SmartPregnancyApplication;
import com.wellarix.smartpregnancy.ble.BleHistoryDataUtil;
import com.wellarix.smartpregnancy.bbt.RecommitCache;
import com.wellarix.smartpregnancy.calendar.CycleCalculator;
import com.wellarix.smartpregnancy.ovulation.BbtCalculator;
import com.wellarix.smartpregnancy.ovulation.BbtResult;
import com.wellarix.smartpregnancy.dao.TemperatureDao;
import com.wellarix.smartpregnancy.entity.UserLoginInfo;
import com.wellarix.smartpregnancy.entity.ble.DeviceAdoptInterval;
import com.wellarix.smartpregnancy.entity.ble.SmartDevice;
import com.wellarix.smartpregnancy.entity.db.MTempreature;
import com.wellarix.smartpregnancy.entity.db.SleepBean;
import com.wellarix.smartpregnancy.entity.db.TemperatureBean;
import com.wellarix.smartpregnancy.entity.net.BBT2ServerInfo;
import com.wellarix.smartpregnancy.entity.net.BaseResponsBean;
import com.wellarix.smartpregnancy.entity.net.ResponsBean;
import com.wellarix.smartpregnancy.entity.net.UserBBTResponse;
import com.wellarix.smartpregnancy.network.WellarixApi;
import com.wellarix.smartpregnancy.prefs.DevicePrefs;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.prefs.SyncInfoPrefs;
import com.wellarix.smartpregnancy.utils.CommonUtils;
import com.wellarix.smartpregnancy.utils.DateUtils3;
import com.wellarix.smartpregnancy.utils.Logger;
import com.wellarix.smartpregnancy.utils.NetworkUtils;
import com.wellarix.smartpregnancy.utils.TemperatureFileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TemperatureParser {

  private static final String TAG = "TempratureParser";
  private static final int HTTP_OK = 200;

  /**
   * Static and overwritten by every constructor call; getDataManager, isUserLoggedIn and
   * sendMinuteData all read it, so a parser must have been constructed before any of them runs.
   */
  private static Context context;
  private TemperatureDao dataManager = null;

  /**
   * Filled on the first isUserLoggedIn call and kept until resetUserCache clears it.
   */
  private static UserLoginInfo userLoginInfo;

  /**
   * Set by calculateBbt: true when no results came back or BbtCalculator.calculated is false,
   * otherwise false.
   */
  private boolean bbtPending = false;

  public TemperatureParser(Context ctx) {
    context = ctx;
    dataManager = getDataManager();
  }

  /**
   * Nothing is sent for a null or empty list, so receivers of "bbt_computed" always get at least
   * one result.
   */
  private static void sendBbtComputedBroadcast(Context context, ArrayList<BbtResult> bbtResultList) {
    if (bbtResultList == null || bbtResultList.size() < 1) {
      return;
    }
    Intent intent = new Intent("bbt_computed");
    intent.putExtra("ComputedBBTValues", bbtResultList);
    context.sendBroadcast(intent);
  }

  /**
   * Also carries minute data: sendMinuteData posts through here. The base URL is appMgtUrl while
   * DeviceSyncManager reports syncing, and serverUrl otherwise. Every response, including a null
   * one, is passed with its url and params to RecommitCache.cacheIfFailed before being returned.
   */
  public static Object postMaxDate(List<NameValuePair> data, Context context) {

    String url = "";

    if (DeviceSyncManager.isSyncing()) {
      url = DeviceSyncManager.appMgtUrl + "/third_party/set/max_date";
    } else {
      url = DeviceSyncManager.serverUrl + "/third_party/set/max_date";
    }

    Object response = WellarixApi.request(url, data, ResponsBean.class, context, 1);

    RecommitCache.cacheIfFailed(response, url, data, context);
    return response;
  }

  /**
   * Maps each record to an UpdateProgress with message as the date, progress as the temperature
   * and code as moveTimes; sleepState is not sent. When there is no network, it sets
   * save_minutedata_key to "1" and returns null. Any exception is printed and also yields null.
   */
  private ResponsBean uploadMinuteData(List<MTempreature> minuteDatas) {

    ResponsBean responsBean = null;
    try {
      if (NetworkUtils.isNetworkAvailable(context)) {
        DevicePrefs.getDevice(context);

        List<UpdateProgress> usList = new ArrayList();

        for (MTempreature tempreature : minuteDatas) {
          UpdateProgress up = new UpdateProgress();

          up.message = tempreature.date;
          up.progress = tempreature.temperature1;
          up.code = tempreature.moveTimes;

          usList.add(up);
        }

        Logger.info(TAG, "xpp向服务器发送分钟数据总条数为：" + usList.size());

        responsBean = sendMinuteData(usList);

        return responsBean;
      } else {
        SyncInfoPrefs.putString(context, "save_minutedata_key", "1");
      }

    } catch (Exception e) {
      e.printStackTrace();
    }

    return responsBean;
  }

  /**
   * Pairs the two lists by index, so the result has as many records as the shorter list: 100
   * temperatures and 98 sleep entries give 98 records, and the last two temperatures are dropped.
   * A null list or a time shorter than 12 characters throws, and the catch turns that into a null
   * return, which parseAndUpload treats as failure.
   */
  private List<MTempreature> buildMinuteData(List<TemperatureBean> temData, List<SleepBean> sleepstateDatas,
                                             DeviceAdoptInterval adoptInterval) {

    List<MTempreature> minuteDatas = new ArrayList<>();

    try {

      int temSize = temData.size();
      int sleepSize = sleepstateDatas.size();

      int maxSize = temSize > sleepSize ? sleepSize : temSize;

      for (int i = 0; i < maxSize; i++) {

        MTempreature tempreature = new MTempreature();
        tempreature.date = formatDate(temData.get(i).getTime());

        // A value that does not parse is stored as -1 rather than rejected.
        tempreature.temperature1 = parseTemperature(temData.get(i).getValue());

        tempreature.sleepState = sleepstateDatas.get(i).getSleepState();
        tempreature.moveTimes = sleepstateDatas.get(i).getMoveTimes();

        // Inserting at index i is the same as appending, because i always equals the current list
        // size here.
        minuteDatas.add(i, tempreature);

      }

    } catch (Exception e) {
      Logger.info(TAG, "xpp处理分钟数据时异常：\n" + CommonUtils.getStackTrace(e));
      return null;
    }

    return minuteDatas;
  }

  /**
   * Saves server BBT rows only when the response is a UserBBTResponse with return_code "0" and a
   * non-empty return_data. Every other outcome, including exceptions, returns silently.
   */
  public static void fetchServerBbt(List<NameValuePair> data, Context context) {
    try {
      Object resp = WellarixApi.getUserBbt(data, context);
      if (resp == null || !(resp instanceof UserBBTResponse)) {
        return;
      }
      UserBBTResponse response = (UserBBTResponse) resp;

      if (response.return_code.equals("0")) {
        List<BBT2ServerInfo> return_data = response.return_data;
        if (return_data == null || return_data.size() <= 0) {
          return;
        }
        TemperatureDao.getInstance(context).saveServerBbtList(return_data);
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Broadcasts the invalid-BBT action, carrying the title and message as extras.
   */
  private static void sendInvalidBbtBroadcast(Context context, String title, String msg) {
    final Intent intent = new Intent();
    intent.putExtra("com.wellarix.smartpregnancy.PARSE_INVALID_DATA_TITLE", title);
    intent.putExtra("com.wellarix.smartpregnancy.EXTRA_DATA", msg);
    intent.setAction("com.wellarix.smartpregnancy.ACTION_INVALID_BBT");
    context.sendBroadcast(intent);
  }

  /**
   * Only checks for null and logs; parseAndUpload does not consult it.
   */
  private boolean hasAdoptInterval(DeviceAdoptInterval mAdoptInterval) {

    if (mAdoptInterval != null) {
      Logger.info(TAG, "xpp recived AdoptInterval data");
      return true;
    }

    Logger.info(TAG, "xpp recived AdoptInterval data null");
    return false;

  }

  /**
   * parseAndUpload does not call this, so a missing sleep list shows up only as a null from
   * buildMinuteData.
   */
  private boolean hasSleepData(List<SleepBean> denoisedSleepstateData) {

    if (denoisedSleepstateData != null && denoisedSleepstateData.size() > 0) {
      Logger.info(TAG, "xpp recived sleep data cout：" + denoisedSleepstateData.size());
      return true;
    }

    Logger.info(TAG, "xpp recived sleep data cout：0");
    return false;

  }

  private boolean hasTemperatureData(List<TemperatureBean> denoisedData) {

    if (denoisedData != null && denoisedData.size() > 0) {
      Logger.info(TAG, "xpp recived T1 data cout：" + denoisedData.size());
      return true;
    }

    Logger.info(TAG, "xpp recived T1 data cout：0");
    return false;

  }


  /**
   * Returns without doing anything for an empty list or a logged-out user. Otherwise it builds one
   * BBT2ServerInfo per result on an AsyncTask, turning numeric and boolean fields into strings
   * with + "", and posts them all as a single JSON "data" parameter.
   */
  public static void uploadBbtData(final Context context, final List<BbtResult> bbtDayList) {

    if (bbtDayList == null || bbtDayList.size() < 1) {
      return;
    }

    //    1. user login
    final UserLoginInfo loginInfo = LoginPrefs.getLoginInfo(context);
    if (!loginInfo.isLogin) {
      return;
    }

    //    2. device info
    final SmartDevice smartDevice = DevicePrefs.getDevice(context);

    AsyncTask<Void, Void, Object> task = new AsyncTask<Void, Void, Object>() {
      @Override
      protected Object doInBackground(Void... voids) {
        List<BBT2ServerInfo> bbt2ServerInfos = new ArrayList<>();
        for (BbtResult result : bbtDayList) {
          BBT2ServerInfo info = new BBT2ServerInfo();
          // uid is left unset on each item when the login id is empty, but the top-level "uid"
          // param is still added.
          if (!TextUtils.isEmpty(loginInfo.id)) {
            info.uid = loginInfo.id;
          }
          info.device_id = smartDevice == null ? "" : smartDevice.getDeviceAddress();
          info.temperature_value = result.bbt + "";
          info.type = result.method;
          info.is_adorn = result.valid + "";
          info.is_fever = result.sustainedHigh + "";
          info.time_range = result.timeRange;
          info.bbt_range = result.tempRange + "";
          info.create_date = result.date;

          info.ext = "";

          bbt2ServerInfos.add(info);
        }

        List<NameValuePair> data = CommonUtils.getBaseParams();

        data.add(new BasicNameValuePair("uid", loginInfo.id));
        data.add(new BasicNameValuePair("data", JSON.toJSONString(bbt2ServerInfos)));

        return WellarixApi.uploadBbtData(data, context);
      }

      @Override
      protected void onPostExecute(Object response) {
        // The retry flag save_bbtedata_key is set only for a BaseResponsBean whose return_code is
        // not "0". A null or differently typed response leaves the flag untouched.
        if (response == null
            || !(response instanceof BaseResponsBean)
            || "0".equals(((BaseResponsBean) response).return_code)) {
          return;
        }

        SyncInfoPrefs.putString(context, "save_bbtedata_key", "1");
      }
    };
    task.execute();
  }

  /**
   * @Description: 是否更早 即 first < second
   */
  private boolean isEarlier(String first, String second) {
    long earlyTime = Long.parseLong(first);
    long laterTime = Long.parseLong(second);
    return earlyTime < laterTime;
  }

  /**
   * Writes the records to a spreadsheet on its own thread, named with the current compact time; a
   * failure is only logged.
   */
  private void exportExcel(final List<MTempreature> minuteDatas) {

    new Thread() {
      @Override
      public void run() {
        try {

          Logger.info(TAG, "xpp开始创建excel，个数为：" + minuteDatas.size());

          TemperatureFileUtils.exportToExcel(minuteDatas, DateUtils3.getCurrentCompactTime());

          Logger.info(TAG, "xpp创建excel完成");

        } catch (Exception e) {
          Logger.info(TAG, "xpp创建excel异常：" + CommonUtils.getStackTrace(e));
        }
      }
    }.start();

  }

  private static TemperatureDao getDataManager() {
    return TemperatureDao.getInstance(context);
  }

  /**
   * Throws StringIndexOutOfBoundsException for strings shorter than 12 characters; the
   * 12-character result is what isEarlier later compares.
   */
  private String formatDate(String rowDate) {
    return rowDate.substring(0, 12);
  }

  /**
   * Returns "-1" for a null map or a missing key.
   */
  private String lookupOrDefault(String date, Map<String, String> denoisedTemData) {

    String defaultTemprature = "-1";

    if (denoisedTemData == null) {
      return defaultTemprature;
    }

    String temp = denoisedTemData.get(date);

    if (temp != null) {
      return temp;
    } else {
      return defaultTemprature;
    }
  }

  private void saveMinuteDataAsync(final List<MTempreature> minuteDatas) {
    new Thread() {
      public void run() {
        // Locking on the class serializes saves across all parser instances, so two threads never
        // filter against the same latest date and insert overlapping records.
        synchronized (TemperatureParser.class) {
          saveMinuteDataToDb(minuteDatas);
        }
      }
    }.start();
  }

  /**
   * The whole list is saved and uploaded when the database is empty or the first record is later
   * than the latest stored one. This assumes the list is in ascending order, because only the
   * first date is checked. Otherwise each record is kept only if it is strictly later: with a
   * latest stored stamp of 1200, incoming 1159, 1200 and 1201 keep only 1201.
   */
  private void syncMinuteData(final List<MTempreature> minuteDatas) {
    if (minuteDatas == null || minuteDatas.size() < 1) {
      return;
    }
    final TemperatureDao dao = getDataManager();
    String lastTemperatureDate = dao.getLatestTemperatureDate();
    String firstDate = minuteDatas.get(0).date;
    if ((!"".equals(lastTemperatureDate) && isEarlier(lastTemperatureDate, firstDate))
        || "".equals(lastTemperatureDate)) {
      dao.saveTemperatures(minuteDatas);
      uploadMinuteData(minuteDatas);
    } else {
      final List<MTempreature> temperatureList = new ArrayList<>();
      for (MTempreature tempreature : minuteDatas) {
        if (isEarlier(lastTemperatureDate, tempreature.date)) {
          temperatureList.add(tempreature);
        }
      }
      if (temperatureList.size() > 0) {
        dao.saveTemperatures(temperatureList);
        uploadMinuteData(temperatureList);
      }
    }
  }

/**
 * The first call reads LoginPrefs and caches the result even when logged out. Later calls return
 * the cached isLogin without reading again, so a later login is missed until resetUserCache is
 * called.
 */
private static boolean isUserLoggedIn() {
    if (userLoginInfo == null) {
      userLoginInfo = LoginPrefs.getLoginInfo(context);
      if (userLoginInfo.isLogin) {
        Logger.info(TAG, "用户已登录:" + userLoginInfo.id + userLoginInfo.userName);
      } else {
        Logger.info(TAG, "user unlogin");
        return false;
      }
    }
    return userLoginInfo.isLogin;
  }

  /**
   * Without any stored BBT, it recomputes from every stored minute record in ascending order.
   * Otherwise it recomputes only from records returned by findTemperaturesFrom, starting after the
   * last BBT date. Exceptions are logged and swallowed.
   */
  private void parseBbtData(final List<MTempreature> newMinuteDatas) {

    Logger.info(TAG, "开始解析日基础体温");

    try {

      //如果本地数据库没有日基础体温，计算数据库中所有的分钟体温数据
      String lastBBTDate = dataManager.getLastBasalDate();//获取数据库内最后一条日基础体温记录的日期
      Logger.info(TAG, "本地数据库中最后一条日基础体温时间：" + lastBBTDate);
      Logger.info(TAG, "获取系统当前时间 : " + DateUtils3.getTodayString());
      if ("".equals(lastBBTDate)) {
        Logger.info(TAG, "本地数据库中没有日基础体温");
        List<MTempreature> temperatureList = dataManager.findAllAscending();

        Logger.info(TAG, "本地数据库中分钟体温数据个数：" + temperatureList.size());

        if (temperatureList != null && temperatureList.size() > 0) {
          calculateBbt(temperatureList);
        } else {
          Logger.info(TAG, "本地数据库中分钟体温数据个数为零");
        }
      } else {//如果已经计算过了日基础体温
          /* 从数据库中取上次计算的数据 */
        Logger.info(TAG, "本地数据库中有日基础体温");
        // Appends "1200" to the last BBT date to form the start key passed to
        // findTemperaturesFrom.
        List<MTempreature> temperatureList = dataManager.findTemperaturesFrom(lastBBTDate + "1200");

        Logger.info(TAG, "本地数据库中不存在今天的日基础体温, 开始计算bbt：");

        if (temperatureList != null && temperatureList.size() > 0) {
          Logger.info(TAG, "bbt起始日期后的分钟体温数据个数：" + temperatureList.size());
          calculateBbt(temperatureList);
        } else {
          Logger.info(TAG, "本次BBT处理的分钟体温数据个数为零");
        }

      }

    } catch (Exception e) {
      Logger.info(TAG, "xpp解析日基础体温异常：\n" + CommonUtils.getStackTrace(e));
    }

  }

  public static void resetUserCache() {
    if (userLoginInfo != null) {
      userLoginInfo = null;
    }
  }

  /**
   * Sends base params plus app_key, user_id, the device MAC (empty when no device is stored) and
   * the records as JSON. A ResponsBean whose return_code is not "0" sets save_minutedata_key so
   * the data can be sent again later. The final cast assumes postMaxDate returned a ResponsBean or
   * null.
   */
  private ResponsBean sendMinuteData(List<UpdateProgress> usList) {

    List params = CommonUtils.getBaseParams();


    params.add(new BasicNameValuePair("app_key", DeviceSyncManager.accountSecret));
    params.add(new BasicNameValuePair("user_id", DeviceSyncManager.accountKey));
    SmartDevice device = DevicePrefs.getDevice(context);
    params.add(new BasicNameValuePair("device_mac", device == null ? "" : device.getDeviceAddress()));
    String d = JSON.toJSONString(usList);
    params.add(new BasicNameValuePair("data", d));

    Object response = postMaxDate(params, context);

    if (response != null
        && response instanceof ResponsBean
        && !"0".equals(((ResponsBean) response).return_code)) {
      SyncInfoPrefs.putString(context, "save_minutedata_key", "1");
    }


    return (ResponsBean) response;
  }

  /**
   * Trims old records before reading the latest stored date, then applies the same
   * newer-than-latest filter as syncMinuteData. An empty list throws on get(0) and is only logged;
   * parseAndUpload never passes one.
   */
  private void saveMinuteDataToDb(List<MTempreature> minuteDatas) {

    try {

      Logger.debug("saveMinuteData", "saveMinuteData  start");

      dataManager.trimOldRecords();

      String lastTemperatureDate = dataManager.getLatestTemperatureDate();
      String firstDate = minuteDatas.get(0).date;
      System.out.println("db-last-time = " + lastTemperatureDate + "  list-first-time = " + firstDate);
      if ((!"".equals(lastTemperatureDate) && isEarlier(lastTemperatureDate, firstDate))
          || "".equals(lastTemperatureDate)) {
        // 插入数据
        dataManager.saveTemperatures(minuteDatas);
        Logger.info(TAG, "数据库为空, 插入分钟数据数据库中数据个数: " + minuteDatas.size());
      } else {
        final List<MTempreature> temperatureList = new ArrayList<>();
        for (MTempreature tempreature : minuteDatas) {
          if (isEarlier(lastTemperatureDate, tempreature.date)) {
            temperatureList.add(tempreature);
          }
        }
        if (temperatureList.size() > 0) {
          // 插入数据
          dataManager.saveTemperatures(temperatureList);
        }
        Logger.info(TAG, "实际插入分钟数据数据库中数据个数: " + temperatureList.size());
      }
      Logger.debug(TAG, "xpp插入数据完成 ");

    } catch (Exception e) {
      Logger.debug(TAG, "xpp插入数据异常：\n" + CommonUtils.getStackTrace(e));
    }

  }

  /**
   * -1 doubles as the parse-failure value, so it cannot be told apart from a real reading of -1.
   */
  private float parseTemperature(String temperature) {
    try {
      return Float.parseFloat(temperature);
    } catch (Exception e) {
    }

    return -1;
  }

  /**
   * Returns -1 for null or non-integer input.
   */
  private int parseInteger(String value) {
    try {
      return Integer.parseInt(value);
    } catch (Exception e) {
    }

    return -1;
  }

  /**
   * Configures the calculator with a window from hour 8 to hour 21, a 35.0 low-temperature
   * threshold, the cycle high threshold and the 0.1 and 0.2 ratios, then collects results for the
   * current context.
   */
  public void calculateBbt(List<MTempreature> temperatureList) {
    Logger.info(TAG, "开始计算BBT");

    BbtCalculator bbtCalculator = new BbtCalculator(temperatureList);

    bbtCalculator.setStartHour(8);
    bbtCalculator.setEndHour(21);
    bbtCalculator.setLowTempThreshold(35.0f);
    bbtCalculator.setMaxRatio(0.1f);

    bbtCalculator.setHighTempThreshold(CycleCalculator.HIGH_TEMP_THRESHOLD);
    bbtCalculator.setMinRatio(0.2f);

    ArrayList<BbtResult> list = bbtCalculator.getResults(context);

    if (list != null && list.size() > 0) {
      Logger.info(TAG, "BBT计算完成");
      for (int k = 0; k < list.size(); k++) {
        Logger.info(TAG, "计算BBT日期---" + list.get(k).date + "计算BBT--" + list.get(k).bbt);
      }

      // BbtCalculator.calculated is a static flag on the calculator class, not on this instance.
      if (BbtCalculator.calculated) {
        bbtPending = false;
      } else {
        bbtPending = true;
      }

    } else {
      Logger.info(TAG, "BBT计算结果：为null或者未计算出bbt");
      bbtPending = true;
    }

    // 插入基础体温
    dataManager.saveBbtList(list);
    sendBbtComputedBroadcast(context, list);

    // When offline, only the save_bbtedata_key flag is set, and the results stay in the database
    // for a later upload.
    if (NetworkUtils.isNetworkAvailable(context)) {
      uploadBbtData(context, list);
    } else {
      SyncInfoPrefs.putString(context, "save_bbtedata_key", "1");
    }

  }

  /**
   * Synchronized per instance. It returns null when there are no temperatures or the records
   * cannot be built, and otherwise returns the upload response. The records are saved
   * asynchronously after the upload, whether or not it succeeded, and BleHistoryDataUtil is reset
   * last. BBT is not computed here.
   */
  public synchronized ResponsBean parseAndUpload(List<TemperatureBean> denoisedData,
                                                 List<SleepBean> denoisedSleepstateData, DeviceAdoptInterval adoptInterval) {

    if (!hasTemperatureData(denoisedData)) {
      return null;
    }

    // Reads the device straight from the application's static BLE service; a null device just
    // skips the device-info upload.
    SmartDevice resultSmartDevice = SmartPregnancyApplication.bleService.device;

    Logger.debug("doInBackground", "doInBackground start 11111");

    if (resultSmartDevice != null) {
      uploadDeviceInfo(context, resultSmartDevice);
    }

    List<MTempreature> minuteDatas = buildMinuteData(denoisedData, denoisedSleepstateData, adoptInterval);

    if (minuteDatas == null || minuteDatas.size() == 0) {
      Logger.debug(TAG, "xpp组装数据失败");
      return null;
    }

    ResponsBean responsBean = uploadMinuteData(minuteDatas);

    saveMinuteDataAsync(minuteDatas);

    // 重置蓝牙历史记录状态
    BleHistoryDataUtil.reset();

    return responsBean;
  }

  /**
   * Returns early when there is no device or MAC address. Otherwise, on a new thread, it posts the
   * name, MAC, serial, firmware and hardware versions and battery level ("--" when unknown). The
   * device is persisted to DevicePrefs before the post, so it is stored even if the request fails.
   * The server response is only logged.
   */
  public void uploadDeviceInfo(final Context context, final SmartDevice device) {

    if (device == null || device.getDeviceAddress() == null) {
      Logger.info(TAG, "xpp获取的硬件信息为空");
      return;
    }

    new Thread() {
      public void run() {
        try {

          List params = CommonUtils.getBaseParams();


          params.add(new BasicNameValuePair("app_key", DeviceSyncManager.accountSecret));
          params.add(new BasicNameValuePair("user_id", DeviceSyncManager.accountKey));
          params.add(new BasicNameValuePair("device_name", device.getDeviceName()));
          params.add(new BasicNameValuePair("device_mac", device.getDeviceAddress()));
          params.add(new BasicNameValuePair("device_imei", device.getSnNumber()));
          params.add(new BasicNameValuePair("firmware_ver", device.getDeviceVersion()));
          params.add(new BasicNameValuePair("hardware_ver", device.getHardwareVersion()));
          String batteryLevel = device.getBatteryLevel();

          if (batteryLevel == null) {
            batteryLevel = "--";
          }
          params.add(new BasicNameValuePair("battery", batteryLevel));

          DevicePrefs.setDevice(context, device);

          Logger.info(TAG, "xpp提交硬件设备信息到服务器");

          String url;

          // The same syncing-based choice between appMgtUrl and serverUrl as in postMaxDate.
          if (DeviceSyncManager.isSyncing()) {
            url = DeviceSyncManager.appMgtUrl + "/third_party/set/device_date";
          } else {
            url = DeviceSyncManager.serverUrl + "/third_party/set/device_date";
          }


          Object object = WellarixApi.submitAndLog(url, params, context);

          Logger.debug("xpp提交硬件设备信息到服务器", JSON.toJSONString(object));

        } catch (Exception e) {
          Logger.debug(TAG, "xpp提交硬件设备信息异常:\n" + CommonUtils.getStackTrace(e));
        }
      }
    }.start();

  }


}
