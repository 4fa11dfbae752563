/*
 * Colours the status bar on Android 5.0 and later, first darkening the given colour toward black
 * by the requested alpha. Older versions are left unchanged.
 */
package com.wellarix.smartpregnancy.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏着色
 */
public final class StatusBarUtil {

	private StatusBarUtil() {
	}

	/**
	 * 设置状态栏颜色
	 * @param color 状态栏颜色
	 * @param statusBarAlpha 叠加在颜色上的黑色透明度 0 - 255 (0 为原色)
	 */
	public static void setColor(Activity activity, int color, int statusBarAlpha) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		Window window = activity.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		// The system draws the bar background only with this flag set and translucent status
		// cleared; otherwise setStatusBarColor has no visible effect.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.setStatusBarColor(calculateStatusColor(color, statusBarAlpha));
	}

	/**
	 * 把颜色按 alpha 向黑色混合
	 */
	private static int calculateStatusColor(int color, int alpha) {
		if (alpha <= 0) {
			// An alpha of 0 or less returns the colour unchanged but forced fully opaque.
			return color | 0xFF000000;
		}
		// Each channel is scaled by 1 - alpha/255 and rounded. Alpha 51 gives a factor of 0.8, so
		// red 200 becomes 160.
		float a = 1 - Math.min(alpha, 255) / 255f;
		int red = (int) (Color.red(color) * a + 0.5);
		int green = (int) (Color.green(color) * a + 0.5);
		int blue = (int) (Color.blue(color) * a + 0.5);
		return Color.rgb(red, green, blue);
	}
}
