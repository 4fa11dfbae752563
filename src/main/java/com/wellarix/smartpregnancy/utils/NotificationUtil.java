/*
 * Posts a reminder notification of one of two kinds, each with its own channel and its own
 * notification id. Tapping the notification opens the app's launcher activity. Posting again with
 * the same kind replaces the earlier notification, because the id is fixed per kind.
 */
package com.wellarix.smartpregnancy.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.wellarix.smartpregnancy.R;

/**
 * 提醒通知: 闹钟提醒到点后在通知栏显示, 点击打开应用.
 */
public final class NotificationUtil {

	/** 使用提醒 (同步、佩戴设备) */
	public static final int TYPE_USAGE = 0;
	/** 周期提醒 (月经、排卵期) */
	public static final int TYPE_CYCLE = 1;

	private static final String CHANNEL_USAGE = "remind_usage";
	private static final String CHANNEL_CYCLE = "remind_cycle";
	/**
	 * Notification ids are this base plus the type, so usage reminders post under 2000 and cycle
	 * reminders under 2001.
	 */
	private static final int NOTIFICATION_ID_BASE = 2000;

	private NotificationUtil() {
	}

	/**
	 * 显示一条提醒通知. 同一类型的提醒共用一个通知位置, 新的替换旧的.
	 * @param type {@link #TYPE_USAGE} 或 {@link #TYPE_CYCLE}
	 */
	public static void showNotification(Context context, String title, String text, int type) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null) {
			return;
		}
		// Any type other than TYPE_CYCLE goes to the usage channel, though it still gets its own
		// id of base plus type.
		String channelId = type == TYPE_CYCLE ? CHANNEL_CYCLE : CHANNEL_USAGE;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(channelId,
					type == TYPE_CYCLE ? "周期提醒" : "使用提醒", NotificationManager.IMPORTANCE_DEFAULT);
			// The channel is registered on every post because, from Android O on, a notification
			// whose channel is not registered is not shown.
			manager.createNotificationChannel(channel);
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title)
				.setContentText(text)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(text))
				.setDefaults(NotificationCompat.DEFAULT_ALL)
				.setAutoCancel(true);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch != null) {
			int flags = PendingIntent.FLAG_UPDATE_CURRENT;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// Newer Android versions require an explicit mutability flag on PendingIntents,
				// and FLAG_IMMUTABLE exists only from M, hence the version check.
				flags |= PendingIntent.FLAG_IMMUTABLE;
			}
			// The type is the request code, so the two kinds keep separate PendingIntents and
			// FLAG_UPDATE_CURRENT only refreshes the one for the same kind.
			builder.setContentIntent(PendingIntent.getActivity(context, type, launch, flags));
		}
		manager.notify(NOTIFICATION_ID_BASE + type, builder.build());
	}
}
