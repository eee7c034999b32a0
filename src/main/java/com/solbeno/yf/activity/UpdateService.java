/*
 * Downloads an APK from the URL passed in the start intent to a fixed file on external storage,
 * shows progress in a status-bar notification and a broadcast, and then launches the package
 * installer. onStartCommand works out the target path and posts the notification, then update
 * starts the download, whose callback drives everything else. The notification fields set in
 * onStartCommand are reused by every callback, so update must run after them. Both the success and
 * failure paths call stopSelf, and onDestroy cancels the download handler, which also ends a
 * download still in progress if the service is stopped early.
 */
package com.solbeno.yf.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.solbeno.yf.shangcheng.R;
import com.solbeno.yf.util.MyHttpUtils;

import java.io.File;

public class UpdateService extends Service {
    /**
     * Same path as fileString; the installer intent in onSuccess reads it, so it must be set
     * before the download finishes.
     */
    public File loadFile = null;
    /** 下载任务句柄, 用于取消下载 */
    HttpHandler handler;
    /** 下载文件保存路径 */
    private String fileString = "";


    private NotificationManager updateNotificationManager = null;
    private Notification updateNotification = null;
    private Intent updateIntent = null;
    private PendingIntent updatePendingIntent = null;
    String versionName = "";
    private SharedPreferences preferences;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system may restart the service with a null intent, and then there is no URL to
        // fetch, so it stops this start request and asks not to be restarted.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        /**
         * 启动服务时, 通过intent(Activity), 传递下载地址
         */
        String url = intent.getStringExtra("url");

        /**
         * 启动服务时, 判断外部存储是否可用
         */
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Both paths are assigned only when external storage is mounted; otherwise fileString
            // stays empty and loadFile stays null.
            loadFile = new File(Environment.getExternalStorageDirectory()
                    + "/Caixiang/"+"Lotterysystem.apk");

            fileString = Environment.getExternalStorageDirectory() + "/Caixiang/"+"Lotterysystem.apk";
        }

        /**
         * 创建服务之后, 创建一个状态栏通知并且显示下载的进度
         */
        updateNotificationManager = (NotificationManager) this
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        updateNotification = new Notification();
        updateNotification.icon = R.drawable.icon;

        /**
         * 为状态通知栏指定内容
         */
        // 通知栏跳转Intent
        Intent notificationIntent = new Intent(getApplicationContext(),Test1Acitivity.class);
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        updatePendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Id 0 is reused by every later notify call, so each progress or failure update replaces
        // this one entry instead of adding new ones.
        updateNotificationManager.notify(0, updateNotification);


        // 调用update方法
        update(url);

        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * 下载方法, 所有下载的实现都放在这里
     *
     * @param url
     *            下载地址
     */
    private void update(String url) {


        handler = MyHttpUtils.getInstance().download(url, fileString, true, true,
                new RequestCallBack<File>() {

                    // 下载失败时调用的方法
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        updateNotification.setLatestEventInfo(UpdateService.this, "下载失败！", "", updatePendingIntent);
                        updateNotificationManager.notify(0, updateNotification);

                        // 提示
                        Toast.makeText(getApplicationContext(),
                                "" + error, Toast.LENGTH_SHORT).show();
                        stopSelf();

                    }

                    // 下载成功是调用的方法
                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {

                        preferences = getSharedPreferences("versionName", MODE_PRIVATE);

                        SharedPreferences.Editor editor = preferences.edit();
                        // Only a non-empty name is written, so an empty one leaves any previously
                        // saved value in place.
                        if (!versionName.equals("")) {
                            editor.putString("versionName", versionName);
                            editor.commit();
                        }

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        // Needed because startActivity is called from a Service context, which has
                        // no task of its own.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(Uri.fromFile(loadFile),
                                "application/vnd.android.package-archive");
                        startActivity(intent);
                        stopSelf();
                    }

                    // 开始下载时调用的方法
                    @Override
                    public void onStart() {
                        updateNotification.icon = R.drawable.icon;
                        updateNotification.tickerText = "";
                        // 向通知栏显示
                        updateNotification.setLatestEventInfo(UpdateService.this,
                                "程序", "0%", updatePendingIntent);
                        updateNotificationManager.notify(0, updateNotification);

                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {
                        // The percent is computed in long arithmetic, multiplying before dividing
                        // so precision is kept: current 512 of total 2048 gives 51200 / 2048 = 25,
                        // shown as 25%.
                        updateNotification.setLatestEventInfo(UpdateService.this,
                                "正在下载", (int) (current * 100 / total)
                                        + "%", updatePendingIntent);
                        updateNotificationManager.notify(0, updateNotification);
                        Intent intent = new Intent();
                        // Progress is sent as strings under ll and max, so a receiver for this
                        // action must parse them back into numbers.
                        intent.putExtra("ll", current + "");
                        intent.putExtra("max", total + "");
                        intent.setAction("com.solbeno.yf.activity.UpdateService");
                        sendBroadcast(intent);

                        super.onLoading(total, current, isUploading);
                    }
                });
    }

    // 以下的方法会STOPSERVICE时会调用的方法
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Reached after stopSelf in either callback or after an outside stop; cancelling ends
            // a download that is still running.
            handler.cancel();
        }
    }

}
