/*
 * Downloads a new APK and offers to install it. A start intent with an "updateInfo" extra triggers
 * three steps: delete any earlier file for that version, show a progress notification, and start
 * an asynchronous FinalHttp download. The download callbacks update that notification, replace it
 * with a retry notification on failure, or show an install dialog over the current activity on
 * success. The SyncInfoPrefs value "APKUpdateKey" is 1 while a download runs and 0 after it fails
 * or finishes. Every notification uses id 0, so each one replaces the previous one.
 */
package com.wellarix.smartpregnancy.service;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.wellarix.smartpregnancy.R;
import com.wellarix.smartpregnancy.activity.HomeActivity;
import com.wellarix.smartpregnancy.entity.ApkUpdateInfo;
import com.wellarix.smartpregnancy.prefs.SyncInfoPrefs;
import com.wellarix.smartpregnancy.utils.AppActivityStack;
import com.wellarix.smartpregnancy.utils.CommonUtils;
import com.wellarix.smartpregnancy.utils.ResourceUtils;

import java.io.File;
import java.io.IOException;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 版本升级服务
 */

public class UpdateService extends Service {

    /**
     * The same id names the channel created on API 26 and up and every builder here, so they must
     * stay equal.
     */
    private static final String CHANNEL_ID = "1234";

    /**
     * Assigned only in showDownloadNotification, which must run before any progress or failure
     * update uses it.
     */
    private NotificationManager notificationManager;

    /**
     * The progress views are changed in place, and the same notification object is posted again to
     * show the changes.
     */
    private RemoteViews remoteViews;

    private Notification notification;

    /**
     * Holds the home intent for the progress notification and, after a failure, the retry intent.
     */
    private PendingIntent pendingIntent;

    private Intent homeIntent;
    /**
     * Kept across start commands. It is overwritten only when the new intent has extras, so an
     * intent without extras, such as one from launch, reuses the previous info and downloads it
     * again.
     */
    private ApkUpdateInfo apkUpdateInfo;
    /**
     * Stored in a field so that the click listeners can dismiss the dialog that is currently
     * shown.
     */
    private Dialog dialog;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * All notifications use this single id, so a failure notice replaces the progress
     * notification.
     */
    private int notificationId = 0;

    /**
     * Looks only in the external update folder and deletes the first file whose name matches this
     * version.
     */
    private void deleteApkFile(String version_name) {
        String apkFileName = "sproutly" + version_name + ".apk";
        if (CommonUtils.isExternalStorageAvailable()) {
            File externalDir = CommonUtils.getExternalStorageDir();
            File apkDir = new File(externalDir + "/azs/UpdateFile/");
            // When the folder is missing there is nothing to delete, so nothing happens.
            if (!apkDir.exists() || !apkDir.isDirectory()) {

            } else {
                File[] files = apkDir.listFiles();
                if (null != files) {
                    for (int i = 0; i < files.length; i++) {
                        String fileName = files[i].getName();
                        if (apkFileName.equals(fileName)) {
                            files[i].delete();
                            break;
                        }
                    }
                }
            }
        }

    }

    public void showDownloadNotification() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // setting for 8.0
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel;
            channel = new NotificationChannel(CHANNEL_ID,
                    "my_channel", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("This is my channel");
            channel.setShowBadge(false);//是否显示桌面的右上角的提示
            channel.enableLights(false);//是否允许指示灯
            channel.enableVibration(false);//是否允许震动
            channel.setVibrationPattern(new long[]{0});//震动频率
            channel.setSound(null, null);//设置声音
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        remoteViews = new RemoteViews(getPackageName(), R.layout.notification_item);
        //-----------------自定义Notification初始化-----------------
        remoteViews.setTextViewText(R.id.notificationTitle, getResources().getString(R.string.string_process_download));
        remoteViews.setTextViewText(R.id.notificationPercent, "0%");
        // Progress is shown out of 100 and starts at 0, not indeterminate.
        remoteViews.setProgressBar(R.id.notificationProgress, 100, 0, false);

        homeIntent = new Intent(this, HomeActivity.class);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Tapping the notification brings HomeActivity forward; SINGLE_TOP reuses it when it is
        // already on top.
        pendingIntent = PendingIntent.getActivity(this, 0, homeIntent, 0);
        notification = builder.setCustomContentView(remoteViews)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pendingIntent)// 点击效果
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setOnlyAlertOnce(true)
                .build();

        notificationManager.notify(notificationId, notification);
    }

    protected void downloadApk(final ApkUpdateInfo update) {
        FinalHttp finalHttp = new FinalHttp();
        // Set before the request starts, so the value reads 1 for the whole download.
        SyncInfoPrefs.putInt(this, "APKUpdateKey", 1);
        // getApkFile decides where the file goes, which depends on storage state and the API
        // level.
        File apkFile = getApkFile(update.version_name);
        // The download runs asynchronously; the three callbacks below are the only way progress,
        // failure or the finished file come back to this service.
        finalHttp.download(update.version_url, apkFile.getPath(), new AjaxCallBack<File>() {
            @Override
            public void onFailure(Throwable t, String strMsg) {
                super.onFailure(t, strMsg);
                showDownloadFailNotification(update);
            }

            @Override
            public void onLoading(long count, long current) {
                super.onLoading(count, current);
                updateDownloadProgress(count, current);
            }

            @Override
            public void onSuccess(File t) {
                super.onSuccess(t);
                showDownloadCompleteDialog(t);
            }
        });
    }

    /***
     * 下载完成弹出提示框
     *
     * @param file
     */
    private void showDownloadCompleteDialog(File file) {
        SyncInfoPrefs.putInt(this, "APKUpdateKey", 0);
        // A dialog needs an activity window, so the current activity from the stack is used as its
        // context instead of this service.
        dialog = new Dialog(AppActivityStack.getInstance().currentActivity(), R.style.smart_dialog);
        View view = View.inflate(UpdateService.this, R.layout.view_dialog_update, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
        Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
        tv_title.setText("下载完成提示");
        tv_content.setText("最新安装包已下载完成,请安装体验尝鲜!");
        btn_cancel.setText("取消");
        btn_ok.setText("确认");
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The application context is used here to build the FileProvider URI.
                installApk(dialog, file, ResourceUtils.getAppContext());
            }
        });
        DisplayMetrics d = new DisplayMetrics(); // 获取屏幕尺寸
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.dialog_style);
        dialog.setContentView(view);
        // The metrics created above are replaced here by the resources' own display metrics.
        d = this.getResources().getDisplayMetrics();
        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
        // The dialog takes 80 percent of the screen width; for example, 1080 pixels give 864.
        p.width = (int) (d.widthPixels * 0.8); // 宽度设置为屏幕的0.8
        window.setAttributes(p); // 设置生效
        dialog.show();
    }

    /***
     * 更新下载进度Notification
     *
     * @param count
     * @param current
     */
    private void updateDownloadProgress(long count, long current) {
        int percent;
        // A zero total avoids dividing by zero and counts as complete, just like a finished
        // download.
        if (count == current || count == 0) {
            // 下载完成
            percent = 100;
            remoteViews.setTextViewText(R.id.notificationTitle, "下载完成!");
        } else {
            // 下载中
            percent = (int) (((float) current / count) * 100);
        }
        remoteViews.setTextViewText(R.id.notificationPercent, percent + "%");
        remoteViews.setProgressBar(R.id.notificationProgress, 100, percent, false);
        // The same notification object is posted again so that the changed RemoteViews appear.
        notificationManager.notify(notificationId, notification);
    }

    public File getApkFile(String version_name) {
        File updateFile;
        // External storage is used only below API 24; from 24 on, the file goes to the internal
        // cache and is later shared through FileProvider.
        if (CommonUtils.isExternalStorageAvailable() && Build.VERSION.SDK_INT < 24) {
            //存储卡可用
            File externalDir = CommonUtils.getExternalStorageDir();
            File apkDir = new File(externalDir + "/azs/UpdateFile/");
            if (!apkDir.exists()) {
                apkDir.mkdirs();
            }
            // The file name is built from the version name, so a second download of the same
            // version reuses the same path.
            updateFile = new File(apkDir, "sproutly" + version_name + ".apk");
        } else {
            //存储卡不可用
            File privateDir = CommonUtils.getInternalCacheDir(this);
            updateFile = new File(privateDir, "sproutly" + version_name + ".apk");
            try {
                // If preparing the file fails, the error is only printed and the path is still
                // returned.
                CommonUtils.prepareFile(updateFile.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return updateFile;
    }

    public static void launch(Context context) {
        Intent updateIntent = new Intent(context, UpdateService.class);
        // The start intent has no extras, so it downloads only if an earlier start stored
        // apkUpdateInfo.
        context.startService(updateIntent);
    }

    private void installApk(DialogInterface dialog, File file, Context context) {
        dialog.dismiss();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data;
        // From API 24, file URIs cannot be passed to another app, so a content URI with a read
        // grant is used instead.
        if (Build.VERSION.SDK_INT >= 24) {
            data = FileProvider.getUriForFile(context, "com.wellarix.smartpregnancy.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            data = Uri.fromFile(file);
        }
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK is required because the activity is started from a service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        startActivity(intent);
        // After the installer starts, every activity is finished, the service stops and the app
        // kills its own process.
        AppActivityStack.getInstance().finishAllActivities();
        stopSelf();
        Process.killProcess(Process.myPid());
    }

    /**
     * //下载失败
     *
     * @param update
     */
    private void showDownloadFailNotification(ApkUpdateInfo update) {
        // Resetting the flag lets a later check see that no download is running.
        SyncInfoPrefs.putInt(this, "APKUpdateKey", 0);
        //自定义消息
        Bundle bundle = new Bundle();
        bundle.putSerializable("updateInfo", update);
        // Tapping the failure notice restarts this service with the same update info, and
        // onStartCommand then deletes the file, shows progress and downloads again.
        Intent retryIntent = new Intent(UpdateService.this, UpdateService.class);
        retryIntent.putExtras(bundle);
        pendingIntent = PendingIntent.getService(UpdateService.this, 0,
                retryIntent, 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(UpdateService.this, CHANNEL_ID);
        builder.setContentTitle("Sproutly");
        builder.setContentText(getString(R.string.string_download_fail));
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.ic_launcher);
        Notification failNotification = builder.build();
        failNotification.defaults |= Notification.DEFAULT_SOUND;
        // Uses the same id, so the progress notification is replaced by this failure notice.
        notificationManager.notify(notificationId, failNotification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (null != intent) {
            Bundle extras = intent.getExtras();
            if (null != extras) {
                apkUpdateInfo = (ApkUpdateInfo) extras.getSerializable("updateInfo");
            }
            // Without any stored update info, the start is ignored.
            if (null != apkUpdateInfo) {
                // 删除已存在的APK文件
                deleteApkFile(apkUpdateInfo.version_name);
                // 显示自定义更新通知
                showDownloadNotification();
                // 下载文件
                downloadApk(apkUpdateInfo);
            }
        }
        // The base Service returns START_STICKY, and a sticky restart brings a null intent, which
        // the null check above skips.
        return super.onStartCommand(intent, flags, startId);
    }
}
