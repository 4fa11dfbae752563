/*
 * Gives static access to the application Context and its resources, caches the logged-in user's
 * uid, and decodes downscaled bitmaps. It also keeps one downloaded advert image per slot under a
 * storage root chosen on each call: external storage when available, else the app files dir. A
 * prefs file maps each caller-given key to the URL last saved, so a slot is downloaded again only
 * when its URL changes or its file is gone. Downloads write to a temporary file and rename it into
 * place.
 */
package com.wellarix.smartpregnancy.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.wellarix.smartpregnancy.activity.SmartPregnancyApplication;
import com.wellarix.smartpregnancy.prefs.LoginPrefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 应用级资源工具: 全局 Context、资源读取、当前用户 uid, 以及广告图片的本地保存.
 */
public final class ResourceUtils {

	/** 广告图片目录 (相对存储根目录) */
	private static final String ADVERT_DIR = "/azs/adimg/";
	/** 记录每个广告位已保存图片 URL 的 prefs 文件 */
	private static final String ADVERT_PREFS = "advert_image";
	private static final int CONNECT_TIMEOUT_MS = 5000;
	private static final int READ_TIMEOUT_MS = 10000;

	/** 当前登录用户 uid 的缓存, 退出登录时由 reset() 清除 */
	private static String uid;

	private ResourceUtils() {
	}

	// ---------------------------------------------------------------- Context / 资源

	public static Context getAppContext() {
		return SmartPregnancyApplication.appContext;
	}

	public static Resources getResources() {
		return getAppContext().getResources();
	}

	public static String getString(int resId) {
		return getResources().getString(resId);
	}

	public static String[] getStringArray(int resId) {
		return getResources().getStringArray(resId);
	}

	public static View inflate(Context context, int layoutId) {
		return LayoutInflater.from(context).inflate(layoutId, null);
	}

	/**
	 * 数组中的最大值
	 */
	public static int max(int[] values) {
		// values[0] is read first, so an empty array throws ArrayIndexOutOfBoundsException and a
		// null array throws NullPointerException.
		int max = values[0];
		for (int value : values) {
			if (value > max) {
				max = value;
			}
		}
		return max;
	}

	// ---------------------------------------------------------------- 用户

	/**
	 * 当前登录用户的 uid (首次读取后缓存)
	 */
	public static synchronized String getUid() {
		// A null or empty cache reads the stored login info again. reset() clears the cache so the
		// next call picks up the new user.
		if (TextUtils.isEmpty(uid)) {
			uid = LoginPrefs.getLoginInfo(getAppContext()).id;
		}
		return uid;
	}

	/**
	 * 清除缓存的用户信息 (退出登录时调用)
	 */
	public static synchronized void reset() {
		uid = null;
	}

	// ---------------------------------------------------------------- 图片

	/**
	 * 按目标尺寸采样解码图片, 避免大图占用过多内存
	 */
	public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the image dimensions, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		if (options.outHeight > reqHeight || options.outWidth > reqWidth) {
			int halfHeight = options.outHeight / 2;
			int halfWidth = options.outWidth / 2;
			// Doubles the sample size while both halved dimensions still reach the target. For a
			// 4000x3000 image and a 1000x750 target, the halves are 2000x1500: size 1 passes, size
			// 2 passes (1000x750), and size 4 fails, so the image decodes at 1000x750.
			while (halfHeight / sampleSize >= reqHeight && halfWidth / sampleSize >= reqWidth) {
				sampleSize *= 2;
			}
		}
		options.inSampleSize = sampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 广告位 position 已保存的图片文件
	 * @return 文件存在时返回该文件, 否则 null
	 */
	public static File getAdvertImageFile(int position) {
		File file = advertFile(position);
		return file.isFile() ? file : null;
	}

	/**
	 * 保存广告位 position 的图片. 已保存过同一 URL 的图片时直接可用;
	 * 否则下载: 在主线程调用时转到后台下载 (本次不可用), 在后台线程调用时同步下载.
	 * @param key 记录该广告位图片 URL 的键
	 * @return 本次图片是否已在本地可用
	 */
	public static boolean saveAdvertImage(final String url, final int position, final Context context,
			final String key) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}
		final SharedPreferences prefs = context.getSharedPreferences(ADVERT_PREFS, Context.MODE_PRIVATE);
		// Both the remembered URL and an existing file are required, so a saved file from a
		// different URL gets replaced.
		if (url.equals(prefs.getString(key, null)) && getAdvertImageFile(position) != null) {
			return true;
		}
		// Network access is not allowed on the main thread, so there the download runs on a new
		// thread and this call reports false even if the download later succeeds.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					download(url, position, prefs, key);
				}
			}).start();
			return false;
		}
		return download(url, position, prefs, key);
	}

	/**
	 * 删除存储根目录下 relativeDir 目录中的文件 (只删除直接子文件)
	 */
	public static void clearDirectory(String relativeDir) {
		File dir = new File(storageRoot() + relativeDir);
		// listFiles returns null when the directory is missing or unreadable. Subdirectories are
		// left in place.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile()) {
				file.delete();
			}
		}
	}

	private static boolean download(String url, int position, SharedPreferences prefs, String key) {
		HttpURLConnection conn = null;
		InputStream is = null;
		OutputStream os = null;
		File target = advertFile(position);
		// Bytes go to a .tmp sibling first, so a partial download never takes the name that
		// getAdvertImageFile checks.
		File temp = new File(target.getPath() + ".tmp");
		try {
			CommonUtils.prepareFile(temp.getPath());
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
			conn.setReadTimeout(READ_TIMEOUT_MS);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			is = conn.getInputStream();
			os = new FileOutputStream(temp);
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				os.write(buf, 0, len);
			}
			// The stream is closed and set to null before the rename, so the finally block does
			// not close it a second time.
			os.close();
			os = null;
			if (!temp.renameTo(target)) {
				return false;
			}
			// The URL is recorded only after the file is in place, so the prefs entry never points
			// at a file that does not exist yet.
			prefs.edit().putString(key, url).apply();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			closeQuietly(is);
			closeQuietly(os);
			if (conn != null) {
				conn.disconnect();
			}
			// Deletes the temporary file on every exit. After a successful rename that file no
			// longer exists, so this does nothing.
			temp.delete();
		}
	}

	private static File advertFile(int position) {
		// Position 3 maps to advert_3.jpg in azs/adimg under the storage root.
		return new File(storageRoot() + ADVERT_DIR, "advert_" + position + ".jpg");
	}

	/** 外部存储可用时为其根目录, 否则为应用私有文件目录 */
	private static File storageRoot() {
		if (CommonUtils.isExternalStorageAvailable()) {
			return CommonUtils.getExternalStorageDir();
		}
		return getAppContext().getFilesDir();
	}

	public static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
