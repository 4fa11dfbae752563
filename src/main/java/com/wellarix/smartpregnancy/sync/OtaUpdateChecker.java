/*
 * Checks whether the device has newer firmware and downloads it. fetchDeviceInfo reads the
 * firmware version, then the serial number, from DeviceSyncManager. The serial callback calls
 * checkUpdateRequirements, which adds the account key and starts requestUpdateInfo. That task
 * queries the server and compares versions as floats; when the server's is higher, downloadUpdate
 * saves the image and stores its path in DevicePrefs. The three string fields are shared across
 * these steps. Every outcome here ends in a callback.onResult call, so setCallback must come
 * first.
 */
package com.wellarix.smartpregnancy.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.wellarix.smartpregnancy.entity.ApkUpdateInfo;
import com.wellarix.smartpregnancy.entity.net.ApkUpdateRequest;
import com.wellarix.smartpregnancy.network.WellarixApi;
import com.wellarix.smartpregnancy.prefs.DevicePrefs;
import com.wellarix.smartpregnancy.utils.CommonUtils;
import com.wellarix.smartpregnancy.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class OtaUpdateChecker {

	private Context context;
	/**
	 * Dereferenced without a null check on every result path.
	 */
	SyncResultCallback callback;
	private String firmwareVersion = null;
	private String uid = null;
	private String deviceSn = null;


	public OtaUpdateChecker(Context context) {
		this.context = context;
	}

	/**
	 * 下载固件升级文件
	 */
	private void downloadUpdate(final Context context, final ApkUpdateInfo info) {

		Logger.log("check downLoadOTA", "version_url=" + info.version_url);
		net.tsz.afinal.FinalHttp finalHttp = new net.tsz.afinal.FinalHttp();

		// The target file is chosen before the download starts, and the same path is stored on
		// success.
		final String filePath = getApkFile(context, info.version_name).getPath();

		Logger.log("check downLoadOTA", "path=" + filePath);
		finalHttp.download(info.version_url, filePath, new net.tsz.afinal.http.AjaxCallBack<File>() {


			@Override
			public void onLoading(long count, long current) {
				Logger.log("check downLoadOTA onLoading", "version_url=" + info.version_url);
				super.onLoading(count, current);
			}

			@Override
			public void onFailure(Throwable t, String strMsg){
				Logger.log("check downLoadOTA onFailure", "version_url=" + strMsg);
				Logger.log("check downLoadOTA onFailure", "t=" + t.getMessage());
				super.onFailure(t, strMsg);
				callback.onResult(false, "", "", "");
			}

			@Override
			public void onSuccess(File t) {
				super.onSuccess(t);
				Logger.log("check downLoadOTA2", "version_url=" + info.version_url);
				DevicePrefs.setDeviceImgPath(context, filePath);
				callback.onResult(true, info.version_name, info.version_url, info.version_info);
			}

		});
	}


	/**
	 * With external storage, the image goes under azs/ota at its root, created if missing.
	 * Otherwise it goes into the internal cache dir after prepareFile, whose IOException is only
	 * printed. The name is a fixed prefix plus the version plus .img.
	 */
	private static File getApkFile(Context context, String version) {

		File apkFile = null;

		if (CommonUtils.isExternalStorageAvailable()) {

			File path = CommonUtils.getExternalStorageDir();

			File otaFolder = new File(path + "/azs/ota/");
			if (!otaFolder.exists()) {
				otaFolder.mkdirs();
			}

			apkFile = new File(otaFolder, "iSarah" + version + ".img");

		} else {

			File path = CommonUtils.getInternalCacheDir(context);

			apkFile = new File(path, "iSarah" + version + ".img");
			try {
				CommonUtils.prepareFile(apkFile.getAbsolutePath());
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		return apkFile;

	}


	/**
	 * doInBackground runs the request off the UI thread and onPostExecute handles the reply on it,
	 * so these outcomes reach the callback on the UI thread.
	 */
	private void requestUpdateInfo() {

		new AsyncTask<Void, Void, Object>() {

			protected Object doInBackground(Void... paramVarArgs) {
				List localList = CommonUtils.getBaseParams();
				localList.add(new BasicNameValuePair("uid", uid));
				localList.add(new BasicNameValuePair("device_imei", deviceSn));
				localList.add(new BasicNameValuePair("firmware_version", firmwareVersion));
				Logger.log("check doInBackground", "v=" + firmwareVersion);

				return WellarixApi.getDeviceVersion(context, localList);
			}

			protected void onPostExecute(Object paramObject) {

				if (paramObject == null || !(paramObject instanceof ApkUpdateRequest)) {
					callback.onResult(false, "", "", "");
					return;

				}

				ApkUpdateRequest localApkUpdateRequest = (ApkUpdateRequest) paramObject;
				Logger.log("check ApkUpdateInfo", "v=" + localApkUpdateRequest.return_code);
				if (!localApkUpdateRequest.return_code.equals("0")) {
					callback.onResult(false, "", "", "");
					return;
				}
				final ApkUpdateInfo localApkUpdateInfo = localApkUpdateRequest.return_data;
				// An empty version name or URL counts as no update.
				if (TextUtils.isEmpty(localApkUpdateInfo.version_name) || TextUtils.isEmpty(localApkUpdateInfo.version_url)) {
					callback.onResult(false, "", "", "");
					return;
				}

				Logger.log("check ApkUpdateInfo", "v=" + localApkUpdateInfo.version_name);

				// Both versions must parse as floats, so 2.1 installed and 2.3 offered leads to a
				// download. A non-numeric value reports false.
				float success_curr_version = 0;
				float success_cloud_version = 0;
				try {
					success_curr_version = Float.parseFloat(firmwareVersion);
					success_cloud_version = Float.parseFloat(localApkUpdateInfo.version_name);
				}catch (Exception e){
					Logger.log("check Exception", "v=" +  e.getMessage());
					callback.onResult(false, "", "", "");
					return;
				}

				// An equal or lower server version reports false.
				if (success_cloud_version>success_curr_version) {
					Logger.log("check downLoadOTA", "v=" + localApkUpdateInfo.version_name);
					downloadUpdate(context, localApkUpdateInfo);

				}else {
					callback.onResult(false, "", "", "");
				}

			}

		}.execute(new Void[0]);
	}


	public void setCallback(SyncResultCallback callback) {
		this.callback = callback;
	}

	/**
	 * 读取固件版本号和设备序列号
	 */
	public void fetchDeviceInfo() {

		// Fires second, so both values are known by now and the check runs here.
		ValueCallback snCallback = new ValueCallback() {

			@Override
			public void onValueRead(String id, String somValue) {

				deviceSn = somValue;
				Logger.log("check update2", "v=" + firmwareVersion + "  sn=" + deviceSn);
				checkUpdateRequirements();

			}

		};

		ValueCallback versionCallback = new ValueCallback() {

			@Override
			public void onValueRead(String id, String somValue) {

				firmwareVersion = somValue;
				Logger.log("check update1", "v=" + firmwareVersion + "  sn=" + deviceSn);
				// Chaining the reads makes the serial request start only after the version
				// arrives.
				DeviceSyncManager.readDeviceInfo(DeviceSyncManager.serialNumberInfoType, snCallback);
			}

		};

		DeviceSyncManager.readDeviceInfo(DeviceSyncManager.firmwareVersionInfoType, versionCallback);
	}

	/**
	 * 确认请求固件升级文件的条件是否具备
	 */
	public void checkUpdateRequirements() {

		// uid is taken from the account key at check time, not when fetchDeviceInfo started.
		uid = DeviceSyncManager.accountKey;
		if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(deviceSn) || TextUtils.isEmpty(firmwareVersion)) {
			callback.onResult(false, "", "", "");
			return;
		}

		Logger.log("check startDeviceImgUpdate", "v=" + firmwareVersion);
		requestUpdateInfo();

	}

}
