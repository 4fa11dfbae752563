/*
 * Posts device reminders through one notification channel, which the constructor creates on API 26
 * and up. Each public method passes a fixed id and the caller's message to show. show builds the
 * notification from the message fields, attaches a tap action that opens the app, and posts it
 * under that id. A later post under the same id replaces the one before it.
 */
package com.wellarix.smartpregnancy.view;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.wellarix.smartpregnancy.entity.ble.NotificationMsg;

/**
 * Status-bar notifications about the device: data not synced for a while, low battery, and
 * power lost. Tapping one opens the app. The three "not synced" levels share one id, so a newer
 * level replaces the older one.
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "device_reminder";
    private static final String CHANNEL_NAME = "设备提醒";

    private static final int ID_UNSYNCED = 1001;
    private static final int ID_LOW_BATTERY = 1002;
    private static final int ID_POWER_INTERRUPT = 1003;

    private Context context;
    private NotificationManager manager;

    public NotificationHelper(Context context) {
        // Keeps the application context, not the caller's, for as long as the helper lives.
        this.context = context.getApplicationContext();
        manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Creating one that already exists with the same values
        // does nothing, so building several helpers is harmless.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }
    }

    public void showThreeDaysUnsyncedNotification(NotificationMsg msg) {
        show(ID_UNSYNCED, msg);
    }

    public void showSevenDaysUnsyncedNotification(NotificationMsg msg) {
        show(ID_UNSYNCED, msg);
    }

    public void showFifteenDaysUnsyncedNotification(NotificationMsg msg) {
        show(ID_UNSYNCED, msg);
    }

    public void showLowBatteryNotification(NotificationMsg msg) {
        show(ID_LOW_BATTERY, msg);
    }

    public void showPowerInterruptNotification(NotificationMsg msg) {
        show(ID_POWER_INTERRUPT, msg);
    }

    @SuppressWarnings("deprecation")
    private void show(int id, NotificationMsg msg) {
        Notification.Builder builder;
        // From API 26 the builder must name the channel. Older versions use the constructor
        // without one.
        if (Build.VERSION.SDK_INT >= 26) {
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // The icon, ticker, title and text all come from msg. Sound and vibration use the device
        // defaults, and auto-cancel removes the notification once it is tapped.
        builder.setSmallIcon(msg.icon)
                .setTicker(msg.tickerMsg)
                .setContentTitle(msg.title)
                .setContentText(msg.titleContent)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        // Can be null when the package has no launcher activity. The notification is then posted
        // with no tap action.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The id doubles as the request code, so each kind of reminder keeps its own
            // PendingIntent, and FLAG_UPDATE_CURRENT refreshes it.
            builder.setContentIntent(PendingIntent.getActivity(context, id, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        // Posting under an id that is already showing replaces that notification.
        manager.notify(id, builder.build());
    }
}
