/*
 * Turns the temperature and sleep samples read from the device into per-minute records, runs the
 * sleep and basal body temperature (BBT) algorithms on them, stores records and results through
 * TemperatureDao, and sends minute data, BBT results and device details to the server. handleData
 * is the entry point: it checks the cached login, uploads device info, pairs temperature and sleep
 * samples by index in buildMinuteData, and passes the records to processTemperatures. That method
 * runs the algorithms on the calling thread, then starts separate threads for the chunked minute
 * upload, the database insert and the spreadsheet export. The context and login info are static,
 * so every instance and static helper uses whatever the last constructor and ensureLoggedIn
 * stored. Failed or offline uploads set "1" under save_minutedata_key or save_bbtedata_key in
 * SyncInfoPrefs, and a fully successful minute upload clears its key to an empty string.
 */
package com.wellarix.smartpregnancy.bbt;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.wellarix.smartpregnancy.activity.SmartPregnancyApplication;
import com.wellarix.smartpregnancy.ovulation.BbtCalculator;
import com.wellarix.smartpregnancy.ovulation.BbtResult;
import com.wellarix.smartpregnancy.calendar.CalendarHealthyManager;
import com.wellarix.smartpregnancy.calendar.CycleCalculator;
import com.wellarix.smartpregnancy.ble.BleHistoryDataUtil;
import com.wellarix.smartpregnancy.dao.SleepInfoDao;
import com.wellarix.smartpregnancy.dao.TemperatureDao;
import com.wellarix.smartpregnancy.entity.UserLoginInfo;
import com.wellarix.smartpregnancy.entity.ble.DeviceAdoptInterval;
import com.wellarix.smartpregnancy.entity.ble.SmartDevice;
import com.wellarix.smartpregnancy.entity.db.MTempreature;
import com.wellarix.smartpregnancy.entity.db.SleepBean;
import com.wellarix.smartpregnancy.entity.db.TemperatureBean;
import com.wellarix.smartpregnancy.entity.net.BBT2ServerInfo;
import com.wellarix.smartpregnancy.entity.net.BaseResponsBean;
import com.wellarix.smartpregnancy.entity.net.UpLoadMinTempratureBean;
import com.wellarix.smartpregnancy.entity.net.UserBBTResponse;
import com.wellarix.smartpregnancy.network.WellarixApi;
import com.wellarix.smartpregnancy.prefs.DevicePrefs;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.prefs.SyncInfoPrefs;
import com.wellarix.smartpregnancy.utils.AppActivityStack;
import com.wellarix.smartpregnancy.utils.CommonUtils;
import com.wellarix.smartpregnancy.utils.DateUtils2;
import com.wellarix.smartpregnancy.utils.DateUtils3;
import com.wellarix.smartpregnancy.utils.LogBuffer;
import com.wellarix.smartpregnancy.utils.Logger;
import com.wellarix.smartpregnancy.utils.NetworkUtils;
import com.wellarix.smartpregnancy.utils.TemperatureFileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Because context and loginInfo are static, creating a second instance replaces the context used
 * by all instances, while dbHelper, needRetry and the frame counter belong to each instance.
 */
public class BbtProcessor {

	/**
	 * 日志标识
	 */
	private static final String TAG = "TempratureParser";
	/**
	 * 每次上传分钟数据数量
	 */
	private final static int CHUNK_SIZE = 200;
	/**
	 * 本地用户信息
	 */
	private static UserLoginInfo loginInfo;
	/**
	 * 上下文对象
	 */
	private static Context context;
	/**
	 * Fetched in the constructor from the static context; insertMinuteData, computeBbtFromDb,
	 * runAlgorithm and computeBbt all go through this field.
	 */
	private TemperatureDao dbHelper = null;
	/**
	 * Set to true by computeBbt when the calculator gives no results or BbtCalculator.calculated
	 * is false, and set back to false at the end of runAlgorithm.
	 */
	private boolean needRetry = false;
	/** 上传分钟数据计数器 */
	private int uploadedFrameCount = 0;

	/**
	 * The context must be stored before getDbHelper runs, since getDbHelper reads the static
	 * field; swapping the two lines would hand TemperatureDao the context of an earlier instance,
	 * or null on first use.
	 */
	public BbtProcessor(Context context) {
		BbtProcessor.context = context;
		dbHelper = getDbHelper();
	}

	/**
	 * Dropping the cache makes the next ensureLoggedIn call read LoginPrefs again; ensureLoggedIn
	 * otherwise keeps whatever it read first.
	 */
	public static void clearLoginInfo() {
		if (loginInfo != null) {
			loginInfo = null;
		}
	}

    /**
     * 上传一帧分钟数据
     * @param minuteData 本帧分钟数据
     * @param frameNo 当前帧序号
     * @param frameNum 总帧数
     */
	private void uploadMinuteFrame(List<UpLoadMinTempratureBean> minuteData, int frameNo, int frameNum) {
        // Sends one frame as a JSON array under "data", with the uid from the cached loginInfo
        // that handleData has already filled through ensureLoggedIn. A frame counts as sent only
        // when the response is a BaseResponsBean whose return_code is "0"; any other code, a null
        // result or another type is only logged.
        List<NameValuePair> params = CommonUtils.getBaseParams();
        params.add(new BasicNameValuePair("uid", loginInfo.id));
        String json = JSON.toJSONString(minuteData);
        params.add(new BasicNameValuePair("data", json));
        Object result = WellarixApi.uploadMinuteData(params, context);
        if (result != null && result instanceof BaseResponsBean) {
            BaseResponsBean r = (BaseResponsBean) result;
            if ("0".equals(r.return_code)) {
                Logger.info("分钟数据", "分钟数据提交成功");
                uploadedFrameCount++;
                LogBuffer.minuteLog.append(" Minute Frame upload [ succeed ] \n");
            } else {
                LogBuffer.minuteLog.append("Minute Frame upload [ Failed ] : return_code = " + r.return_code + ", return_msg = " + r.return_message + "\n");
            }
        } else {
            LogBuffer.minuteLog.append("Minute Frame upload [ Failed ] \n");
        }
        //已发送最后一帧, 检查是否全部正确发送
        if (frameNo == frameNum) {
            // The retry key is decided only after the last frame: with 3 frames and 2 accepted,
            // uploadedFrameCount is 2, not 3, so the key becomes "1"; with all 3 accepted it is
            // cleared to an empty string. Earlier frames never touch the key.
            if (uploadedFrameCount == frameNum) {
                //全部上传成功
                SyncInfoPrefs.putString(context, "save_minutedata_key", "");
            } else {
                //未上传成功
                SyncInfoPrefs.putString(context, "save_minutedata_key", "1");
            }
        }
    }

    /** 插入分钟数据库 */
	private void insertMinuteData(List<MTempreature> minuteData) {
		// Trimming runs before the latest date is read, so the comparison below sees the table
		// after trimming.
		try {
			dbHelper.trimOldRecords();

			String dbLastTime = dbHelper.getLatestTemperatureDate();
			// An empty list makes get(0) throw, which the catch below only logs;
			// processTemperatures, the path that leads here, returns early on an empty list.
			String listFirsttime = minuteData.get(0).date;
			System.out.println("db-last-time = " + dbLastTime + "  list-first-time = " + listFirsttime);
			// 数据库为空
			if (dbLastTime.equals("") || isEarlier(dbLastTime, listFirsttime)) {
				// An empty string from getLatestTemperatureDate is taken as an empty table and is
				// tested first because isEarlier cannot parse it. When the stored last time is
				// earlier than the first incoming record, the whole list is saved without
				// filtering.
				dbHelper.saveTemperatures(minuteData);
				Logger.debug(TAG, "数据库为空, 插入分钟数据数据库中数据个数: " + minuteData.size());
			} else {
				// 数据库不为空，读取最后一条数据的时间
				// 将所有发送过数据但未上传的数据取出并插入数据库中(dbLastTime之后的数据)
				List<MTempreature> idxList = new ArrayList<MTempreature>();
				// Only records strictly newer than the stored last time are kept; a record with
				// the same minute as the last stored row is skipped, so resending overlapping data
				// does not duplicate rows.
				for (MTempreature model : minuteData) {
					if (isEarlier(dbLastTime, model.date)) {
						idxList.add(model);
					}
				}
				if (idxList.size() > 0) {
					dbHelper.saveTemperatures(idxList);
				}
				Logger.debug(TAG, "实际插入分钟数据数据库中数据个数: " + idxList.size());
			}
			Logger.debug(TAG, "xpp插入数据完成 ");
			// 数据处理结束
		} catch (Exception e) {
			// Any failure, including a non-numeric date reaching isEarlier, is only logged and the
			// insert is abandoned.
			Logger.debug(TAG, "xpp插入数据异常：\n" + CommonUtils.getStackTrace(e));
		}
	}

    /** 上传分钟数据 */
	private synchronized void uploadMinuteData(List<UpLoadMinTempratureBean> minuteData) {
		// Synchronized on this instance, so two sendMinuteData threads of the same instance upload
		// one after another and cannot reset each other's counter mid-run.
		uploadedFrameCount = 0;
		
		// More than CHUNK_SIZE records are sent in frames; 200 or fewer go as a single frame
		// numbered 1 of 1.
		if (minuteData.size() > CHUNK_SIZE) {
			// 上传按帧进行
			int sumNum = minuteData.size();
			int upLoadIdx = CHUNK_SIZE, startIdx = 0;
			int frameNum = 0;			 // 帧数
			// Ceiling division: 450 records give 450 / 200 = 2 with remainder 50, so 3 frames; 400
			// records give exactly 2.
			if (sumNum % CHUNK_SIZE == 0) {
				frameNum = sumNum / CHUNK_SIZE;
			} else {
				frameNum = sumNum / CHUNK_SIZE + 1;
			}
			
			Logger.debug(TAG,  "分钟数据分:" + frameNum + "帧上传");
			LogBuffer.minuteLog.append("Minute frame num = " + frameNum + "sumNum = " + sumNum + "\n");
			for (int frameNo = 1; frameNo <= frameNum; frameNo++) {
				// 截取数组列表
				List<UpLoadMinTempratureBean> upLoadList = minuteData.subList(startIdx, upLoadIdx);
				// subList returns a view backed by minuteData rather than a copy, so the list must
				// not change while frames are being sent.
				Logger.debug(TAG,"开始上传第:" + frameNo + "帧数据，个数为：" + upLoadList.size());
				LogBuffer.minuteLog.append("开始上传第:" + frameNo + "帧数据，个数为：" + upLoadList.size() + "\n");
				uploadMinuteFrame(upLoadList,  frameNo, frameNum);
                // Tracing 450 records: frame 1 covers indices 0 to 200, then tmpIdx = 1*200+200 =
                // 400; frame 2 covers 200 to 400, then tmpIdx = 600 is capped to 450; frame 3
                // covers 400 to 450, the last 50 records.
                startIdx = upLoadIdx;
                int tmpIdx = frameNo * CHUNK_SIZE + CHUNK_SIZE;
                upLoadIdx = tmpIdx > sumNum ? sumNum : tmpIdx;
            }
        } else {
            // 全部上传
            Logger.debug(TAG, "分钟数据分:1帧上传");
            LogBuffer.minuteLog.append("Minute frame num = 1" + "sumNum = " + minuteData.size() + "\n");
            LogBuffer.minuteLog.append("分钟数据分:1帧上传 \n");
            uploadMinuteFrame(minuteData, 1, 1);
        }
	}

	
	/**
	 * Returns -1f for a null or unparsable string instead of throwing, so a bad sample in
	 * buildMinuteData becomes a temperature of -1 rather than aborting the batch.
	 */
	private float toFloat(String value) {
		try {
			return Float.parseFloat(value);
		} catch (Exception e) {
		}
		return -1f;
	}
	
	/**
	 * Same pattern for integers: -1 on null or unparsable input.
	 */
	private int toInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
		}
		return -1;
	}
	
	/**
	 * 广播本次算法跑出来的bbt结果
	 * @param context 应用上下文
	 * @param bbtList bbt计算结果集
	 */
	private static void broadcastBbtResults(Context context, ArrayList<BbtResult> bbtList) {
		// Nothing is sent for a null or empty list; receivers of "bbt_computed" read the list from
		// the "ComputedBBTValues" extra.
		if (bbtList != null && bbtList.size() >= 1) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("ComputedBBTValues", bbtList);
			Intent intent = new Intent();
			intent.putExtras(bundle);
			intent.setAction("bbt_computed");
			context.sendBroadcast(intent);
		}
	}

	/**
	 * 发送最新的分钟数据到服务器
	 * @param minuteData 分钟数据集
	 */
	private void sendMinuteData(final List<MTempreature> minuteData) {
		
		// The whole conversion and upload run on a new thread so the caller does not wait on the
		// network; each call starts its own thread.
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();

				try {
					LogBuffer.minuteLog.append("\n^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^");
					LogBuffer.minuteLog.append("\n===> upload minute data, " + DateUtils2.formatDateTime(DateUtils2.currentTimeMillis()) + "\n");
					// 判断网络是否畅通, 畅通则接着发送新的数据
					if (NetworkUtils.isNetworkAvailable(context)) {
                        // Connectivity is checked once before uploading; frames that fail later
                        // lower uploadedFrameCount, so uploadMinuteFrame sets the retry key after
                        // the last frame.
                        LogBuffer.minuteLog.append("[MINUTE], Net connected\n");
						SmartDevice device = DevicePrefs.getDevice(context);

						List<UpLoadMinTempratureBean> upLoadList = new ArrayList<UpLoadMinTempratureBean>();
						for (MTempreature model : minuteData) {
							UpLoadMinTempratureBean upmodel = new UpLoadMinTempratureBean();
							upmodel.create_time = model.date;
							// A missing saved device leaves device_id empty rather than failing.
							upmodel.device_id = (device == null ? "" : device.getDeviceAddress());
							upmodel.temperature_value1 = model.temperature1;
							// Only the first temperature is carried; the second value is always
							// sent as 0.
							upmodel.temperature_value2 = 0.0f;
							// Without cached login info the records go out under "unlogin_user".
							upmodel.uid = loginInfo == null ? "unlogin_user" : loginInfo.id;
							upmodel.sleep_state = model.sleepState;
							upmodel.move_times = model.moveTimes;
							upmodel.ext = "";
							upLoadList.add(upmodel);
						}
						
						Logger.debug(TAG, "xpp向服务器发送分钟数据总条数为：" + upLoadList.size());
						LogBuffer.minuteLog.append("Minute Upload Frame [START] \n");
						uploadMinuteData(upLoadList);
						LogBuffer.minuteLog.append("Minute Upload Frame [END] \n\n");
					} else {
                        // With no network nothing is sent; the key marks the minute data for a
                        // later resend.
                        LogBuffer.minuteLog.append("[MINUTE], Net disconnected\n\n");
						// 没网络, 设置网络重发
						SyncInfoPrefs.putString(context, "save_minutedata_key", "1");
					}
				} catch (Exception e) {
					// An exception here is only printed, and the retry key is left as it was.
					e.printStackTrace();
				}
			}
		};

		thread.start();
	}
	
    /**
     * 组装每分钟数据坐标点
     */
	private List<MTempreature> buildMinuteData(List<TemperatureBean> tempList, List<SleepBean> sleepList, DeviceAdoptInterval adoptInterval) {
		
		List<MTempreature> list = new ArrayList<MTempreature>();
		
		try {
			int tempSize = tempList.size();
			int sleepSize = sleepList.size();
			// 保证数据条数一致
			int min = tempSize > sleepSize ? sleepSize : tempSize;
			
			// Samples are paired purely by position and the count is the shorter list: 100
			// temperature samples and 98 sleep samples give 98 records, and the last 2
			// temperatures are dropped.
			for (int i = 0; i < min; i++) {
				MTempreature mTem = new MTempreature();
				// Timestamps are cut to their first 12 characters; a shorter string throws and
				// sends the method to the catch below.
				mTem.date = truncateToMinute(tempList.get(i).getTime());
				mTem.temperature1 = toFloat(tempList.get(i).getValue());
				mTem.sleepState = sleepList.get(i).getSleepState();
				mTem.moveTimes = sleepList.get(i).getMoveTimes();
				
				// Adding at index i while the list holds exactly i elements is the same as
				// appending.
				list.add(i, mTem);
			}
			return list;
		} catch (Exception e) {
			// Returning null here, for example when sleepList is null, makes processTemperatures
			// log and stop, since handleData does not check the sleep list first.
			Logger.debug(TAG, "xpp处理分钟数据时异常：\n" + CommonUtils.getStackTrace(e));
			return null;
		}
	}
	/**
	 * 从服务器取回bbt的数据
	 * @param params 参数
	 * @param context 应用上下文引用
	 */
	public static void fetchServerBbt(List<NameValuePair> params, Context context) {
		
		// Uses the context passed in rather than the stored static one. Server records are saved
		// only when return_code is "0" and the list is non-empty; another code, a wrong response
		// type or an empty list saves nothing, and exceptions are only printed.
		try {
			//网络请求bbt数据
			Object result = WellarixApi.getUserBbt(params, context);
			if (result != null && result instanceof UserBBTResponse) {
				//解析
				UserBBTResponse response = (UserBBTResponse) result;
				if (response.return_code.equals("0")) {
					//获取数据集合
					List<BBT2ServerInfo> infos = response.return_data;
					//判断内容
					if (infos != null && infos.size() > 0) {
						//保存数据
                        TemperatureDao.getInstance(context).saveServerBbtList(infos);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void broadcastInvalidBbt(Context context, String title, String content) {
	
		// Receivers of ACTION_INVALID_BBT get the title and message text under these two extras;
		// runAlgorithm sends this when today's BBT looks failed.
		Intent intent = new Intent();
		intent.putExtra("com.wellarix.smartpregnancy.PARSE_INVALID_DATA_TITLE", title);
		intent.putExtra("com.wellarix.smartpregnancy.EXTRA_DATA", content);
		intent.setAction("com.wellarix.smartpregnancy.ACTION_INVALID_BBT");
		context.sendBroadcast(intent);
	}

	/**
	 * 检查是否收到设备的采样间隔
	 */
	private boolean checkAdoptInterval(DeviceAdoptInterval interval) {
		if (interval != null) {
			Logger.debug(TAG, "xpp recived AdoptInterval data");
			return true;
		} else {
			Logger.debug(TAG, "xpp recived AdoptInterval data null");
			return false;
		}
	}
	

	/**
	 * 检查有无睡眠数据
	 */
	private boolean checkSleepData(List<SleepBean> sleepList) {
		if (sleepList != null && sleepList.size() > 0) {
			Logger.debug(TAG, "xpp recived sleep data cout：" + sleepList.size());
			return true;
		} else {
			Logger.debug(TAG, "xpp recived sleep data cout：0");
			return false;
		}
	}

	/**
	 * 检查有无体温原始数据
	 */
	private boolean checkTemperatureData(List<TemperatureBean> temperatureList) {
		// handleData stops when this returns false, so a null or empty temperature list never
		// reaches the algorithms.
		if (temperatureList != null && temperatureList.size() > 0) {
			Logger.debug(TAG, "xpp recived T1 data cout：" + temperatureList.size());
			return true;
		} else {
			Logger.debug(TAG, "xpp recived T1 data cout：0");
			return false;
		}
	}
	
	/**
	 * 上传每天计算出来的bbt数据
	 * 
	 * @param results
	 *            计算的bbt结果集合
	 */
	public static void uploadBbtData(final Context context, final List<BbtResult> results) {

		// Login is read fresh from LoginPrefs rather than the cached loginInfo, so this static
		// method does not depend on ensureLoggedIn having run.
		final UserLoginInfo user = LoginPrefs.getLoginInfo(context);
		if (!user.isLogin) {
			return;
		}

		final SmartDevice smartDevice = DevicePrefs.getDevice(context);

		LogBuffer.bbtLog.append(" ===> upload bbt data ... \n");
		// The request is built and sent in doInBackground; onPostExecute then runs on the main
		// thread to record the outcome.
		new AsyncTask<Void, Void, Object>() {
			
			@Override
			protected Object doInBackground(Void... params) {
				
				List<BBT2ServerInfo> list = new ArrayList<BBT2ServerInfo>();
				// Each BbtResult becomes one BBT2ServerInfo; numeric and flag fields are turned
				// into strings by concatenating with "", so the server receives text values.
				for(BbtResult r : results) {
                    BBT2ServerInfo info = new BBT2ServerInfo();
                    // An empty user id leaves info.uid at its default, while the request's uid
                    // parameter below is still set from user.id.
                    if (!TextUtils.isEmpty(user.id)) {
                        info.uid = user.id;
                    }
                    info.device_id = (smartDevice == null ? "" : smartDevice.getDeviceAddress());
                    info.temperature_value = "" + r.bbt;
                    info.type = r.method;
                    info.is_adorn = "" + r.valid;
                    info.is_fever = "" + r.sustainedHigh;
                    info.time_range = r.timeRange;
                    info.bbt_range = "" + r.tempRange;
                    info.create_date = r.date;
                    info.ext = "";
                    list.add(info);
                }
				List<NameValuePair> requestParams = CommonUtils.getBaseParams();
				requestParams.add(new BasicNameValuePair("uid", user.id));
				requestParams.add(new BasicNameValuePair("data", JSON.toJSONString(list)));

				return WellarixApi.uploadBbtData(requestParams, context);
			}

			@Override
			protected void onPostExecute(Object result) {
				if (result != null && result instanceof BaseResponsBean) {
					BaseResponsBean r = (BaseResponsBean) result;
					// A return code other than "0", or a null or unexpected response, sets the
					// BBT retry flag. On success the calendar data is
					// reloaded.
					if ("0".equals(r.return_code)) {
						CalendarHealthyManager.getInstance().loadCalendarHealthy(context);
						LogBuffer.bbtLog.append("UPLOAD bbt data succeed.");
					} else {
						SyncInfoPrefs.putString(context, "save_bbtedata_key", "1");
						LogBuffer.bbtLog.append("UPLOAD bbt data failed. return_code = " + r.return_code + ", return_msg = " + r.return_message + "\n");
					}
				} else {
					SyncInfoPrefs.putString(context, "save_bbtedata_key", "1");
					LogBuffer.bbtLog.append("UPLOAD bbt data failed.");
				}

			}
		}.execute();
	}
	
	
	/**
	 * 比较时间，第一个是否比第二个早
	 */
	private boolean isEarlier(String dbLastTime, String listFirsttime) {
		// Both strings must be plain digits that fit in a long; an empty or non-numeric value
		// throws NumberFormatException, which is why callers test for "" first. Equal times return
		// false, so an equal minute counts as not newer.
		return Long.parseLong(dbLastTime) < Long.parseLong(listFirsttime);
	}

	/**
	 * 将分钟数据导出到excel
	 * 
	 * @param minuteData
	 *            分钟数据
	 */
	private void processMinuteData(final List<MTempreature> minuteData) {

		// Runs on its own thread, so a slow or failing export does not hold up
		// processTemperatures; failures are only logged.
		new Thread() {
			
			public void run() {
				try {
					Logger.debug(TAG, "xpp开始创建excel，个数为：" + minuteData.size());

					TemperatureFileUtils.exportToExcel(minuteData, DateUtils3.getCurrentCompactTime());
					Logger.debug(TAG, "xpp创建excel完成");
				} catch (Exception e) {
					Logger.debug(TAG, "xpp创建excel异常：" + CommonUtils.getStackTrace(e));
				}
			}
		}.start();
	}
	
    /** 获取数据辅助对象 */
	private static TemperatureDao getDbHelper() {
		// Static but reads the static context, so it must not be called before the first
		// constructor has run.
		return TemperatureDao.getInstance(context);
	}

    /** 格式化为年月日时分到分钟 */
	private String truncateToMinute(String value) {
		// Keeps the first 12 characters, so isEarlier compares minute-level keys; a 14-character
		// timestamp loses its last 2 characters, and a string shorter than 12 throws
		// StringIndexOutOfBoundsException.
		return value.substring(0, 12);
	}

	/**
	 * Returns "-1" both for a null map and for a missing key, the same sentinel style as toInt and
	 * toFloat.
	 */
	private String lookupValue(String id, Map<String, String> data) {
		if (data == null) {
			return "-1";
		}
		String v = data.get(id);
		if (v != null) {
			return v;
		}
		return "-1";
	}
	
	/**
	 * 将最新的数据插入数据库
	 * @param minuteData 每分钟数据集合
	 */
	private void insertMinuteDataAsync(final List<MTempreature> minuteData) {
		
		// Locking on BbtProcessor.class makes inserts from every instance and thread run one at a
		// time, so two batches cannot both read the same latest date and save overlapping rows.
		// This lock differs from the instance lock held by uploadMinuteData.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				synchronized (BbtProcessor.class) {
					insertMinuteData(minuteData);
				}
			}
		}).start();
	}
	
	/**
	 * Applies the same newer-than-database filter as insertMinuteData, but on the calling thread,
	 * without trimming, and uploads only the rows it saved.
	 */
	private void processMinuteDataSync(List<MTempreature> mTList) {
		
        if (mTList == null || mTList.size() < 1) {
            return;
        }
		TemperatureDao dbHelper = getDbHelper();
		
		// 取出数据最后一条数据的时间
		String dbLastTime = dbHelper.getLatestTemperatureDate();
		// Only the first record is compared before the whole list is saved, so the list is
		// expected in time order.
		String listFirsttime = mTList.get(0).date; // 取出第一条数据的时间

		// 数据库为空、或者数据库中最后一条数据的时间比 分钟数据list中第一条数据的时间早 表示为首次更新
		if (dbLastTime.equals("") || isEarlier(dbLastTime, listFirsttime)) {
			// 写入全部数据
			dbHelper.saveTemperatures(mTList);
			sendMinuteData(mTList);
		} else {
			// 数据库不为空，读取最后一条数据的时间
			// 将所有发送过数据但未上传的数据取出并插入数据库中(dbLastTime之后的数据)
			List<MTempreature> idxList = new ArrayList<MTempreature>();
			for (MTempreature model : mTList) {
				if (isEarlier(dbLastTime, model.date)) {
					idxList.add(model);
				}
			}

			// When nothing is newer than the database, nothing is saved or sent.
			if (idxList.size() > 0) {
				dbHelper.saveTemperatures(idxList);
				// 发送最新的分钟数据
				sendMinuteData(idxList);
			}
		}
	}

    /** 判断当前用户是否已登录 */
	private static boolean ensureLoggedIn() {
		// The first call caches whatever LoginPrefs returns; a logged-out result is cached too, so
		// later calls keep returning false until clearLoginInfo empties the cache.
		if (loginInfo == null) {
			loginInfo = LoginPrefs.getLoginInfo(context);
			if (loginInfo.isLogin) {
				Logger.debug(TAG, "用户已登录:" + loginInfo.id + loginInfo.userName);
			} else {
				Logger.debug(TAG, "user unlogin");
				return false;
			}
		}
		return loginInfo.isLogin;
	}
	
	/***
	 * 把比数据库最新数据更晚的分钟数据追加到数据库数据集合中
	 * @param minuteDbData 数据库最新的分钟数据
	 * @param minuteLocalData 分钟数据集合
	 */
	private void appendNewerData(List<MTempreature> minuteDbData, List<MTempreature> minuteLocalData) {
		// minuteDbData must also be non-empty, since its last element gives the cut-off time;
		// computeBbtFromDb calls this only after checking that. Local records at or before that
		// time are skipped, so overlap between stored and incoming data is not doubled.
		if (minuteLocalData != null && minuteDbData != null) {
			// 追加数据到集合
			String lastTime = minuteDbData.get(minuteDbData.size() - 1).date;
			for (int i = 0; i < minuteLocalData.size(); i++) {
				MTempreature entity = minuteLocalData.get(i);
				String time = entity.date;
				if (lastTime.equals("") || isEarlier(lastTime, time)) {
					minuteDbData.add(entity);
				}
			}
		}
	}
	
	/**
	 * 计算基础体温数据, 使用数据库最新的数据（用于服务器的数据）
	 * @param minuteData 分钟数据列表
	 */
	private void computeBbtFromDb(List<MTempreature> minuteData) {

		Logger.debug(TAG, "开始解析日基础体温");
		try {
			// 数据库中最后一天日基础体温的时间
			String lastDate = dbHelper.getLastBasalDate();
			Logger.debug(TAG, "本地数据库中最后一条日基础体温时间：" + lastDate);
			String today = DateUtils3.getTodayString();
			Logger.debug(TAG, "获取系统当前时间 : " + today);
			// Without any stored BBT, only the incoming batch is used.
			if ("".equals(lastDate) || TextUtils.isEmpty(lastDate)) {
	
				Logger.debug(TAG, "本地数据库中没有日基础体温");
				computeBbt(minuteData);
				return;
			}
			Logger.debug(TAG, "本地数据库中有日基础体温");
			
			List<MTempreature> minuteTemData = null;

			// If the last stored BBT is 12 or more days back, stored minute data is ignored;
			// otherwise history is loaded from the timestamp formed by appending "1200" to that
			// date.
			if (DateUtils3.daysBetweenStrings(lastDate, today) >= 12) {
				minuteTemData = null;
			} else {
				String bbtBeginDate = lastDate + "1200";
				minuteTemData = dbHelper.findTemperaturesFrom(bbtBeginDate);
			}
			Logger.debug(TAG, "本地数据库中不存在今天的日基础体温, 开始计算bbt：");
			if (minuteTemData != null && minuteTemData.size() > 0) {
				Logger.debug(TAG, "bbt起始日期后的分钟体温数据个数：" + minuteTemData.size());
				// 计算bbt
				appendNewerData(minuteTemData, minuteData);
				// Stored history plus the newer incoming records are computed together; if the
				// query returned nothing, the incoming batch alone is used.
				computeBbt(minuteTemData);
			} else {
				computeBbt(minuteData);
				Logger.debug(TAG, "本次BBT处理的分钟体温数据个数为零");
			}
		} catch (Exception e) {
			// Exceptions from the lookup or the calculation are only logged; runAlgorithm still
			// goes on to its checks and resets.
			Logger.debug(TAG, "xpp解析日基础体温异常：\n" + CommonUtils.getStackTrace(e));
		}
	}

    /**
     * 使用最新的数据计算bbt
     * @param minuteData 需要处理的分钟数据集合
     */
    private void runAlgorithm(List<MTempreature> minuteData) {

        //1. 睡眠计算
        SleepParser.parseAndUploadSleep(context, minuteData);
        //2. BBT计算
        LogBuffer.mainLog.append("ALGORITHM [ BBT ] ====> \n");
        // Sleep is parsed before BBT, and the check below reads today's stored results back from
        // the database after both have run.
        computeBbtFromDb(minuteData);
        //3. 计算结果检查
        String today = DateUtils3.getTodayString(); // 今天的日期
        BbtResult vo = dbHelper.findTemperatureByDate(today);
        SleepInfoDao sleepDbHelper = SleepInfoDao.getInstance(context);
        if (sleepDbHelper.findSleepByDate(today) != null && vo != null) {
            // The failure notice goes out only when today has both a sleep record and a BBT
            // record; a BBT of zero or less, or a method other than "1", counts as failed.
            if (vo.bbt <= 0 || vo.method.equals("1") == false) { // 计算失败
                broadcastInvalidBbt(context, "基础体温计算失败", "体温计算失败, 请检查设备及穿戴方式");
            }
        }
        //4. 重置所有相关组件
        needRetry = false;
        SleepParser.lastDayValid = false;
        BbtCalculator.calculated = false;
        LogBuffer.flush();
    }

    /** 上传设备硬件信息 */
    public void uploadDeviceInfoIfPresent() {
        // The device comes from the application's static BLE service; with no device connected
        // nothing is uploaded.
        SmartDevice device = SmartPregnancyApplication.bleService.device;
        if (device != null) {
            LogBuffer.mainLog.append("===> upload device info ...[ START ]\n");
            uploadDeviceInfo(context, device);
            LogBuffer.mainLog.append("===> upload device info ...[ FINISHED ]\n\n");
        }
    }

    //上传硬件信息
    public void uploadDeviceInfo(final Context context, final SmartDevice smartDevice) {

        // Uses the cached login check, so a logged-out state cached earlier also blocks device
        // uploads.
        if (!ensureLoggedIn()) {
            return;
        }

        // A device without an address is skipped, since the address is sent as device_mac.
        if (smartDevice == null || smartDevice.getDeviceAddress() == null) {
            Logger.debug(TAG, "xpp获取的硬件信息为空");
            return;
        }

        new Thread() {

            public void run() {

                try {
                    // The uid is read fresh from LoginPrefs on the background thread rather than
                    // from the cached loginInfo.
                    UserLoginInfo login = LoginPrefs.getLoginInfo(BbtProcessor.context);

                    List<NameValuePair> list = CommonUtils.getBaseParams();
                    list.add(new BasicNameValuePair("uid", login.id));
                    list.add(new BasicNameValuePair("device_name", smartDevice.getDeviceName()));
                    list.add(new BasicNameValuePair("device_mac", smartDevice.getDeviceAddress()));
                    list.add(new BasicNameValuePair("device_imei", smartDevice.getSnNumber()));
                    list.add(new BasicNameValuePair("firmware_version", smartDevice.getDeviceVersion()));
                    list.add(new BasicNameValuePair("hardware_version", smartDevice.getHardwareVersion()));
                    list.add(new BasicNameValuePair("factory_date", smartDevice.getManufactureDate()));
                    list.add(new BasicNameValuePair("device_clock", smartDevice.getDeviceClock()));
                    list.add(new BasicNameValuePair("sampling_interval", smartDevice.getT1AdapotInterval()));
                    list.add(new BasicNameValuePair("battery", smartDevice.getBatteryLevel()));
                    list.add(new BasicNameValuePair("status", smartDevice.getDeviceState()));


                    // 保存硬件连接信息到本地
                    DevicePrefs.setDevice(context, smartDevice);

                    // 提交硬件信息到服务器
                    Logger.debug(TAG, "xpp提交硬件设备信息到服务器");
                    LogBuffer.mainLog.append("BL = " + smartDevice.getBatteryLevel() + " \n\n");
                    // The device is stored in DevicePrefs before this call, so it is kept locally
                    // even if the upload fails; the server response is not read.
                    WellarixApi.uploadDeviceInfo(list, context);
                } catch (Exception e) {
                    Logger.debug(TAG, "xpp提交硬件设备信息异常:\n" + CommonUtils.getStackTrace(e));
                }
            }
        }.start();

    }

    /**
     * 处理T1温度数据并上传
     */
    public synchronized void processTemperatures(List<MTempreature> minuteData) {

        //组装数据失败
        if (minuteData == null || minuteData.size() == 0) {
            // A null list here means buildMinuteData failed; an empty one means there was nothing
            // to pair.
            Logger.debug(TAG, "xpp组装数据失败");
            return;
        }

        //1. 睡眠与基础体温计算
        runAlgorithm(minuteData);

        //2. 每分钟数据上传
        sendMinuteData(minuteData);

        //3. 将本次接收到的数据插入数据库
        insertMinuteDataAsync(minuteData);
        // The algorithms run on the calling thread, while upload, insert and export each run on
        // their own thread, so all three may still be running when the history parser is reset and
        // this method returns. The upload sends the full batch, not only records newer than the
        // database.
        processMinuteData(minuteData);

        //4. 重置历史记录解析器
        BleHistoryDataUtil.reset();
    }

    /**
     * 计算bbt
     * @param minutemData 分钟数据集合
     */
    public void computeBbt(List<MTempreature> minutemData) {
        Logger.debug(TAG, "开始计算BBT");
        // A new calculator is built on every call, so the settings below apply to this batch only.
        BbtCalculator calculator = new BbtCalculator(minutemData);
        //设置bbt测量的开始小时
        calculator.setStartHour(8);
        //设置bbt测量的结束小时
        calculator.setEndHour(21);
        //设置体温的偏低阈值
        calculator.setLowTempThreshold(35.0F);
        //设置体温低于阈值的最大占比
        calculator.setMaxRatio(0.1F);
        //设置体温的偏高阈值
        calculator.setHighTempThreshold(CycleCalculator.HIGH_TEMP_THRESHOLD);
        //设置个数的最小占比
        calculator.setMinRatio(0.2F);
        //计算并获取BBT结果
        ArrayList<BbtResult> bbtList = calculator.getResults(context);

        //验证bbt计算结果是否正常
        if (bbtList != null && bbtList.size() > 0) {
            Logger.debug(TAG, "BBT计算完成");
            //将计算结果写入日志
            for (int i = 0; i < bbtList.size(); i++) {
                Logger.debug(TAG, "计算BBT日期---" + bbtList.get(i).date + "计算BBT--" + bbtList.get(i).bbt);
            }

            // Even with results, a false calculated flag marks a retry; an empty or null result
            // always does.
            if(BbtCalculator.calculated) {
                needRetry = false;//不需要重发了.
            } else {
                needRetry = true;
            }

            LogBuffer.mainLog.append("ALGORITHM BBT [ SUCCEED ], bbt num = " + bbtList.size() + " \n\n");
        } else {
            Logger.debug(TAG, "BBT计算结果：为null或者未计算出bbt");
            needRetry = true;

            LogBuffer.mainLog.append("ALGORITHM BBT [ FAILED ] : algorithm return nothing \n");
        }

        // 缓存计算结果
        dbHelper.saveBbtList(bbtList);

        // 广播计算的结果
        broadcastBbtResults(context, bbtList);

        // 判断网络是否畅通
        if (!NetworkUtils.isNetworkAvailable(context)) {

            // 提示用户网络不通
            AppActivityStack.getInstance().currentActivity().runOnUiThread(new Runnable() {

                // The toast is posted through the current activity so it shows on the UI thread
                // whichever thread runs computeBbt.
                @Override
                public void run() {
                    Toast.makeText(context, "网络连接不可用", Toast.LENGTH_SHORT).show();
                }
            });

            // 设置基础体温需要重发
            SyncInfoPrefs.putString(context, "save_bbtedata_key", "1");

            // Offline, the results are still saved by saveBbtList above and the key marks them for
            // resending.
            LogBuffer.mainLog.append("[BBT], Net disconnected \n");
        } else {

            LogBuffer.mainLog.append("[BBT], Net connected \n");

            // 有网络, 则发送bbt数据
            if (bbtList != null && bbtList.size() >= 1) {
                // Online, only a non-empty result list is uploaded; an empty one neither uploads
                // nor sets the retry key.
                uploadBbtData(context, bbtList);
            }
        }
    }

	/**
	 * 组装分钟数据，并上传服务器
	 * 
	 * @param tempList
	 *            体温原始数据
	 * @param sleepList
	 *            睡眠数据
	 * @param adoptInterval
	 *            设备采样间隔
	 */
	public synchronized void handleData(List<TemperatureBean> tempList, List<SleepBean> sleepList, DeviceAdoptInterval adoptInterval) {

		// 用户是否登录，如果未登录不处理
		if (!ensureLoggedIn()) {
			// handleData and processTemperatures are both synchronized on this instance, and the
			// nested call re-enters the same lock, so batches given to one instance are handled
			// one at a time.
			Logger.debug(TAG, "用户未登录");
			return;
		}

		//检查温度数据
		if (!checkTemperatureData(tempList)) {
			// The sleep list is not checked here; a null one makes buildMinuteData return null and
			// processTemperatures stop.
			return;
		}

        // 上传设备信息
        uploadDeviceInfoIfPresent();

		// 组装数据
		List<MTempreature> minutemData = buildMinuteData(tempList,sleepList, adoptInterval);

        // 处理体温（睡眠算法、BBT算法）、数据库、上传
        processTemperatures(minutemData);

	}
}
