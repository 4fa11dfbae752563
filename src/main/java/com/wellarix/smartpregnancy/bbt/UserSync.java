/*
 * Pulls a logged-in user's data from the server into local storage. syncUserData runs the full
 * chain on the calling thread: profile and avatar, knowledge lists, base health info and user
 * labels, then custom parameters, lock cycles, and 190 days of BBT, sleep and calendar records.
 * The chain stops after the label step unless that reply is a UserLabelBean. syncUserAll repeats
 * only the part from base info onward. Both methods skip everything after base info when
 * UserHealthStore holds none, and both add the date range to their parameter list only just before
 * the last three downloads.
 */
package com.wellarix.smartpregnancy.bbt;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellarix.smartpregnancy.activity.account.UserLoginActivity;
import com.wellarix.smartpregnancy.dao.LockCycleDao;
import com.wellarix.smartpregnancy.entity.DateBean;
import com.wellarix.smartpregnancy.entity.net.CustomPublicBean;
import com.wellarix.smartpregnancy.entity.net.LockCycle;
import com.wellarix.smartpregnancy.entity.net.UserBaseInfoRequest;
import com.wellarix.smartpregnancy.entity.net.UserInfoBean;
import com.wellarix.smartpregnancy.entity.net.UserInfoRequest;
import com.wellarix.smartpregnancy.entity.net.UserLabelBean;
import com.wellarix.smartpregnancy.entity.net.UserLockCycleListBean;
import com.wellarix.smartpregnancy.network.WellarixApi;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;
import com.wellarix.smartpregnancy.prefs.UserHealthStore;
import com.wellarix.smartpregnancy.utils.CommonUtils;
import com.wellarix.smartpregnancy.utils.DateUtils3;
import com.wellarix.smartpregnancy.utils.Logger;
import com.wellarix.smartpregnancy.utils.ResourceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserSync {

    /**
     * Asks for the custom public parameter named by key_name and stores the returned data only
     * when return_code is 0. Other replies are ignored.
     */
    public static void fetchCustomParam(Context context, String uid,
                                        String userCustomParams) {
        List<NameValuePair> lst_params = CommonUtils.getBaseParams();
        lst_params.add(new BasicNameValuePair("uid", uid));
        lst_params.add(new BasicNameValuePair("key_name", userCustomParams));

        Object obCustomPublic = WellarixApi.getCustomPublic(lst_params, context);
        if (obCustomPublic != null
                && obCustomPublic instanceof CustomPublicBean) {
            CustomPublicBean cp = (CustomPublicBean) obCustomPublic;
            if ("0".equals(cp.return_code)) {
                Logger.debug("自定义公用参数===", cp.return_code);
                UserHealthStore.saveCustomPublic(context, cp.return_data);
            }
        }
    }


    /**
     * Used only by syncUserData. The other methods take their own Context.
     */
    private Context context;

    public UserSync(Context _context) {
        context = _context;
    }

    // Caches the image as <uid>.jpg when external storage is available
    public static void downloadImage(String imgUrl, String uid) {
        String fileName = uid;
        // Null, empty and non-http(s) URLs return without a download.
        if (imgUrl == null || imgUrl.equals("") || !(imgUrl.startsWith("http://") || imgUrl.startsWith("https://"))) {
            return;
        }
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            URL myURL;

            myURL = new URL(imgUrl);
            URLConnection conn = myURL.openConnection();
            // URLConnection waits without limit by default. Here connecting may take up to 5 s and
            // each read up to 10 s before an exception, which the catch below logs.
            conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
            conn.setReadTimeout(READ_TIMEOUT_MS);
            is = conn.getInputStream();
            // The connection is opened before the storage check, so without external storage the
            // request is made but nothing is written.
            if (CommonUtils.isExternalStorageAvailable()) {
                File dir = CommonUtils.getExternalStorageDir();
                File folder = new File(dir + "/azs/cacheimg/");

                if (!folder.exists()) {
                    folder.mkdirs();

                }
                // An existing file for the same uid is overwritten.
                File myCaptureFile = new File(folder, fileName + ".jpg");
                fos = new FileOutputStream(myCaptureFile);
                byte[] buf = new byte[1024];
                int ch;

                // Copies the stream in 1024-byte chunks until read returns -1 at the end of the
                // stream.
                while ((ch = is.read(buf)) != -1) {
                    fos.write(buf, 0, ch);
                }
                is.close();
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // These calls run after the explicit closes above too, and they cover the paths where
            // an exception skips those closes.
            ResourceUtils.closeQuietly(is);
            ResourceUtils.closeQuietly(fos);
        }
    }

    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final int READ_TIMEOUT_MS = 10000;

    public boolean syncUserData(String uid, UserLoginActivity.ProgressListener listener) {
        // Becomes true only when the label request returns a UserLabelBean, whatever its
        // return_code.
        boolean isLastInfoSync = false;
        List<NameValuePair> lst_params = CommonUtils.getBaseParams();
        lst_params.add(new BasicNameValuePair("uid", uid));

        Object ob = WellarixApi.getUserBasicByUid(lst_params, listener, context);
        if (ob != null && ob instanceof UserInfoRequest) {
            UserInfoRequest mUserInfoRequest = (UserInfoRequest) ob;

            if (mUserInfoRequest.return_code.equals("0")) {
                UserInfoBean user_info = mUserInfoRequest.return_data;
                LoginPrefs.setUserInfo(user_info, context);

                // Stores the avatar URL under USER_IMAGE in the iamge_url prefs file, then
                // downloads the image on this same thread.
                SharedPreferences imgprefs = context
                        .getSharedPreferences("iamge_url",
                                Context.MODE_PRIVATE);
                SharedPreferences.Editor mEditor = imgprefs.edit();
                mEditor.putString("USER_IMAGE", user_info.personal_image_url);
                mEditor.commit();

                downloadImage(user_info.personal_image_url, uid);
            }
        }
        // These calls run whatever the profile result was.
        KnowledgeCategorySync.fetchCategoryIds(lst_params, context);
        KnowledgeListSync.syncKnowledgeList(lst_params, context);
        Object obBaseInfo = WellarixApi.getUserLastCustom(lst_params, context);
        if (obBaseInfo != null && obBaseInfo instanceof UserBaseInfoRequest) {
            UserBaseInfoRequest info = (UserBaseInfoRequest) obBaseInfo;

            if ("0".equals(info.return_code)) {
                UserHealthStore.saveBaseInfo(info.return_data, context);
            }
        }
        Object obUserLabel = WellarixApi.getUserLabel(lst_params, context);
        // A missing or wrongly typed label reply ends the sync here with false, which skips the
        // custom parameters, lock cycles and record downloads.
        if (obUserLabel != null && obUserLabel instanceof UserLabelBean) {
            isLastInfoSync = true;
            UserLabelBean uclb = (UserLabelBean) obUserLabel;
            if ("0".equals(uclb.return_code)) {
                UserLabelBean.Label label = uclb.return_data;

                UserHealthStore.saveUserLabel(context, label);
            }
            // Without base info the remaining steps are skipped, but true is still returned.
            if (UserHealthStore.getBaseInfo(context) == null) {
                return isLastInfoSync;
            }
            fetchCustomParamByDate(context, uid);

            Object obUserLockCycleList = WellarixApi.getUserLockCycleList(
                    lst_params, context);
            if (obUserLockCycleList != null
                    && obUserLockCycleList instanceof UserLockCycleListBean) {
                UserLockCycleListBean list_data = (UserLockCycleListBean) obUserLockCycleList;
                if ("0".equals(list_data.return_code)) {
                    if (list_data.getReturn_data() != null) {
                        List<LockCycle> lockCycles = list_data.getReturn_data();
                        LockCycleDao.getInstance(context).saveAllAsync(lockCycles);
                    }
                }
            }

            // The window runs from today minus 190 days through today.
            String start_date = DateUtils3.addDaysToString(
                    DateUtils3.getTodayString(), -190);
            String end_date = DateUtils3.getTodayString();

            // These are appended to the shared list, so only the three downloads below receive the
            // date range. The earlier calls saw only the base parameters and uid.
            lst_params.add(new BasicNameValuePair("start_date", start_date));
            lst_params.add(new BasicNameValuePair("end_date", end_date));

            BbtProcessor.fetchServerBbt(lst_params, context);
            SleepParser.downloadSleepData(lst_params, context);
            CalendarSync.syncCalendar(lst_params, context);

        }
        return isLastInfoSync;
    }

    // Key name is the stored date formatted as yyyyMMdd
    private void fetchCustomParamByDate(Context context, String uid) {
        // Nothing is fetched when no last menstruation date is stored.
        DateBean birthdayEstimate = UserHealthStore.getLastMenstruationDate(context);
        if (birthdayEstimate != null) {
            int year = birthdayEstimate.years;
            // The stored month is shifted up by one, and month and day are padded to two digits.
            // For example, month 3 becomes 03, while day 12 stays 12.
            int month = birthdayEstimate.monthOfYears + 1;
            int day = birthdayEstimate.dayOfMonths;
            StringBuilder keyName = new StringBuilder();
            keyName.append(year);
            if (month <= 9) {
                keyName.append("0").append(month);
            } else {
                keyName.append(month + "");
            }
            if (day <= 9) {
                keyName.append("0").append(day);
            } else {
                keyName.append(day + "");
            }
            fetchCustomParam(context, uid, keyName.toString());
        }
    }

    public void syncUserAll(Context context, String uid) {
        // A null uid or null context returns without any request.
        if (uid == null || context == null) {
            return;
        }
        List<NameValuePair> lst_params = CommonUtils.getBaseParams();
        lst_params.add(new BasicNameValuePair("uid", uid));

        Object obBaseInfo = WellarixApi.getUserLastCustom(lst_params, context);
        if (obBaseInfo != null && obBaseInfo instanceof UserBaseInfoRequest) {
            UserBaseInfoRequest info = (UserBaseInfoRequest) obBaseInfo;

            if ("0".equals(info.return_code)) {
                UserHealthStore.saveBaseInfo(info.return_data, context);
            }
        }

        // Base info, either fetched just above or kept from an earlier sync, is required for every
        // step that follows.
        if (UserHealthStore.getBaseInfo(context) == null) {
            return;
        }

        fetchCustomParamByDate(context, uid);

        Object obUserLockCycleList = WellarixApi.getUserLockCycleList(lst_params,
                context);
        if (obUserLockCycleList != null
                && obUserLockCycleList instanceof UserLockCycleListBean) {
            UserLockCycleListBean list_data = (UserLockCycleListBean) obUserLockCycleList;
            if ("0".equals(list_data.return_code)) {
                if (list_data.getReturn_data() != null) {
                    List<LockCycle> lockCycles = list_data.getReturn_data();
                    // Unlike syncUserData, an empty list is never passed to saveAllAsync.
                    if (lockCycles != null && lockCycles.size() > 0) {
                        LockCycleDao.getInstance(context).saveAllAsync(lockCycles);
                    }
                }
            }
        }

        String start_date = DateUtils3.addDaysToString(
                DateUtils3.getTodayString(), -190);
        String end_date = DateUtils3.getTodayString();

        // As in syncUserData, only the three downloads below see the date range.
        lst_params.add(new BasicNameValuePair("start_date", start_date));
        lst_params.add(new BasicNameValuePair("end_date", end_date));

        BbtProcessor.fetchServerBbt(lst_params, context);
        SleepParser.downloadSleepData(lst_params, context);
        CalendarSync.syncCalendar(lst_params, context);
    }

}
