/*
 * Draws the activity's decor view into a full-size ARGB bitmap, writes it as a PNG into a
 * screenshot folder under the cache dir, and returns the file path.
 */
package com.wellarix.smartpregnancy.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 截屏: 把 Activity 当前的界面画成图片保存到缓存目录, 供分享使用.
 */
public final class ScreenshotUtils {

	private static final String TAG = "ScreenshotUtils";
	private static final String DIR_NAME = "screenshot";

	private ScreenshotUtils() {
	}

	/**
	 * @param context 用于确定保存目录
	 * @param activity 要截取界面的 Activity
	 * @return 图片文件路径; 界面尚未布局或保存失败时返回 null
	 */
	public static String saveScreenshot(Context context, Activity activity) {
		View view = activity.getWindow().getDecorView();
		int width = view.getWidth();
		int height = view.getHeight();
		// Width and height are zero until the view has been laid out, and createBitmap rejects
		// zero sizes.
		if (width <= 0 || height <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The external cache dir can be null when shared storage is unavailable, so the internal
		// cache dir is used instead.
		File dir = context.getExternalCacheDir();
		if (dir == null) {
			dir = context.getCacheDir();
		}
		FileOutputStream fos = null;
		try {
			File file = CommonUtils.prepareFile(new File(new File(dir, DIR_NAME),
					"screenshot_" + System.currentTimeMillis() + ".png").getPath());
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			return file.getPath();
		} catch (IOException e) {
			Logger.warn(TAG, "save screenshot failed: " + e.getMessage());
			return null;
		} finally {
			// The bitmap is only needed for encoding, so its pixels are released on both success
			// and failure.
			bitmap.recycle();
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
