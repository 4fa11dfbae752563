/*
 * Keeps the user's calendar notes in step with the server in both directions. syncCalendar runs on
 * the caller's thread and swallows any exception. It pulls the server's notes, converts each
 * record's date from yyyyMMdd to yyyy-MM-dd and replaces every local note with them.
 * uploadCalendarNote sends one note on the worker pool, converts its date back to yyyyMMdd, and
 * can then ask CalendarHealthyManager to reload the user's calendar. The two methods share the
 * date formats and the field mapping between CalenderRequest and CalendarNotesBean.
 */
package com.wellarix.smartpregnancy.bbt;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.wellarix.smartpregnancy.calendar.CalendarHealthyManager;
import com.wellarix.smartpregnancy.dao.CalendarNotesDao;
import com.wellarix.smartpregnancy.entity.UserLoginInfo;
import com.wellarix.smartpregnancy.entity.ble.SmartDevice;
import com.wellarix.smartpregnancy.entity.db.CalendarNotesBean;
import com.wellarix.smartpregnancy.entity.net.CalenderDataResponse;
import com.wellarix.smartpregnancy.entity.net.CalenderRequest;
import com.wellarix.smartpregnancy.network.WellarixApi;
import com.wellarix.smartpregnancy.prefs.DevicePrefs;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.utils.CommonUtils;
import com.wellarix.smartpregnancy.utils.DateUtils3;
import com.wellarix.smartpregnancy.utils.WorkerThreadPool;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CalendarSync {

	public static void syncCalendar(List<NameValuePair> _lst_params,
			Context _context) {
		try {

			Object obCalendar = WellarixApi.getUserCalendar(_lst_params, _context);
			// Anything other than a CalenderDataResponse, including null, ends the sync with the
			// local notes unchanged.
			if (obCalendar != null && obCalendar instanceof CalenderDataResponse) {
				CalenderDataResponse calendarResponse = (CalenderDataResponse) obCalendar;

				if (calendarResponse.return_code.equals("0")) {
					List<CalenderRequest> lstCalender = calendarResponse.return_data;
					// An empty or missing list also leaves the local notes as they are, so this
					// path never clears them.
					if (lstCalender != null && lstCalender.size() > 0) {

						List<CalendarNotesBean> lstCalendarNotes = new ArrayList<CalendarNotesBean>();

						for (CalenderRequest cr : lstCalender) {
							CalendarNotesBean cb = new CalendarNotesBean();

							String time = cr.create_date;
							cb.mTime = DateUtils3.reformatDate(time, "yyyyMMdd",
									"yyyy-MM-dd");
							cb.mMCome = cr.mense_state;
							cb.mSameRoom = cr.same_room;
							cb.mWhiteColor = cr.white_color;
							cb.mWhiteStatus = cr.white_status;
							lstCalendarNotes.add(cb);
						}

						// Replace all local notes with the server copy
						CalendarNotesDao mCalendarNoteBo = new CalendarNotesDao(
								_context);
						// deleteAll runs first so that notes on dates the server no longer returns
						// are dropped. If saveAll then throws, the catch below leaves the local
						// notes empty until the next successful sync.
						mCalendarNoteBo.deleteAll();

						mCalendarNoteBo.saveAll(lstCalendarNotes);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void uploadCalendarNote(final Context context,
			final CalendarNotesBean note, final boolean refresh) {
		// A null note or a logged-out user returns at once, and nothing is queued.
		if (null == note) {
			return;
		}
		final UserLoginInfo loginInfo = LoginPrefs.getLoginInfo(context);
		if (!loginInfo.isLogin) {
			return;
		}
		// The device is read on the caller's thread, before queuing. With no device stored,
		// device_id is sent as an empty string.
		final SmartDevice smartDevice = DevicePrefs.getDevice(context);

		Runnable run = new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> lst_params = CommonUtils.getBaseParams();

				List<CalenderRequest> lst = new ArrayList<CalenderRequest>();

				CalenderRequest saveMCome = new CalenderRequest();
				saveMCome.uid = loginInfo.id;

				saveMCome.device_id = smartDevice == null ? ""
						: smartDevice.getSnNumber();

				saveMCome.mense_state = note.mMCome;
				saveMCome.same_room = note.mSameRoom;

				// A blank white_color or white_status is sent to the server as -1.
				if (!TextUtils.isEmpty(note.mWhiteColor)) {
					saveMCome.white_color = note.mWhiteColor;
				} else {
					saveMCome.white_color = "-1";
				}
				if (!TextUtils.isEmpty(note.mWhiteStatus)) {
					saveMCome.white_status = note.mWhiteStatus;
				} else {
					saveMCome.white_status = "-1";
				}
				saveMCome.create_date = DateUtils3.reformatDate(note.mTime,
						"yyyy-MM-dd", "yyyyMMdd");

				saveMCome.ext = "";
				lst.add(saveMCome);

				// The note travels as a one-element JSON array in the data parameter.
				lst_params.add(new BasicNameValuePair("uid", loginInfo.id));
				lst_params.add(new BasicNameValuePair("data", JSON
						.toJSONString(lst)));

				// The upload result is not checked, so the refresh below runs whether or not the
				// server accepted the note.
				WellarixApi.createUserCalendar(lst_params, context);

				if (refresh) {
					CalendarHealthyManager.getInstance().requestCalendarForUser(
							context, loginInfo.id, null);
				}
			}
		};
		WorkerThreadPool.getInstance().execute(run);
	}
}
