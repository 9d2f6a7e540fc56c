/*
 * Asks the server for the Android version config and, if a newer version exists, downloads and
 * installs the APK. onSuccess compares versions, then either starts the download at once (forced
 * update) or after the user confirms. downLoadNewApk posts a notification and starts a background
 * thread, which reports progress percentages to completeHandler. completeHandler updates that
 * notification, and at 100 it removes the notification and launches the installer. notify, manager
 * and fileInstall are shared between these steps and must be set by downLoadNewApk before the
 * handler gets messages.
 */
package com.vallarix.assa.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.vallarix.assa.R;
import com.vallarix.assa.utils.ComUtil;
import com.vallarix.assa.utils.Convert;
import com.vallarix.assa.utils.DialogUtil;
import com.vallarix.assa.utils.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class CheckUpdateTask extends BaseTask {

    public CheckUpdateTask(final Activity ctx) {
        // This manual check shows a cancelable progress dialog and always reports "already
        // latest"; isAuto keeps its default of false.
        super(ctx, "getConfigs", "检测更新", true, null);
        ArrayList<String> keys = new ArrayList<>();
        keys.add("version_android");
        keys.add("version_android_force");
        keys.add("version_android_info");
        this.queryMap.put("keys", keys);
    }

    /**
     * When true (background check), the "already the latest version" toast is suppressed.
     */
    boolean isAuto = false;

    public CheckUpdateTask(Activity ctx, boolean isAuto) {
        super(ctx, "getConfigs");
        ArrayList<String> keys = new ArrayList<>();
        keys.add("version_android");
        keys.add("version_android_force");
        keys.add("version_android_info");
        this.queryMap.put("keys", keys);
        this.isAuto = isAuto;
    }

    @Override
    protected void onSuccess(JSONObject result) {
        String serverVersionName = result.get("version_android") == null ? "" : result.get("version_android").toString();
        String version_android_force = result.get("version_android_force") == null ? "" : result.get("version_android_force").toString();
        String version_android_info = result.get("version_android_info") == null ? "" : result.get("version_android_info").toString();
        String localVersionName = ComUtil.getInstance().getVersionName(ctx);
        try
        {
            // Dots are stripped and the digits compared as one integer. For example, server
            // "1.3.0" becomes 130 and local "1.2.9" becomes 129; since 129 < 130 the update path
            // continues.
            int iServerVersionName = Integer.valueOf(serverVersionName.replace(".",""));
            int iLocalVersionName = Integer.valueOf(localVersionName.replace(".",""));

            if(iLocalVersionName >= iServerVersionName)
            {
                if (!isAuto)
                    toast("当前已是最新版本");
                return;
            }
        }catch (Exception e){}
        if (localVersionName == null || "".equals(localVersionName) || !serverVersionName.equals(localVersionName)) {
            final String apkName = "assa" + serverVersionName + ".apk";
            // Only the exact string "YES" forces the download without asking.
            if ("YES".equals(version_android_force)) {
                downLoadNewApk(System.getProperty("assa.server", "https://www.shop-server.example") + "/apps/android/" + apkName, apkName);
            } else {
                DialogUtil.ShowConfirm(ctx, "发现新版本", Convert.IsoToUtf8(version_android_info), "更新", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downLoadNewApk(System.getProperty("assa.server", "https://www.shop-server.example") + "/apps/android/" + apkName, apkName);
                    }
                }, null);
            }
        } else {
            if (!isAuto) {
                toast("当前已是最新版本");
            }
        }
    }

    private Notification notify;
    private NotificationManager manager;

    private void downLoadNewApk(String apkUri, final String apkName) {
        // 建立更新Notification
        manager = (NotificationManager) ctx.getSystemService(ctx.NOTIFICATION_SERVICE);
        notify = new Notification();
        notify.icon = com.vallarix.assa.R.drawable.ic_launcher;
        notify.contentView = new RemoteViews(ctx.getPackageName(), com.vallarix.assa.R.layout.comm_notify_item);
        // Notification id 100 is reused by every progress update and by the final cancel, so only
        // one update notification exists.
        manager.notify(100, notify);
        // 开始下载新版本
        fileInstall = new File(ctx.getCacheDir(), apkName);
        downLoadSchedule(apkUri, completeHandler, ctx, fileInstall);
    }

    private File fileInstall;

    /*** 更新下载进度，下载完成后安装 ***/
    @SuppressLint("HandlerLeak")
    private Handler completeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // -1 is the download thread's signal for an IOException; values 0 to 99 are progress
            // percentages.
            if (msg.what == -1) {
                ComUtil.getInstance().toast(ctx, "抱歉，网络出错");
            }
            if (msg.what < 100) {
                notify.contentView.setTextViewText(com.vallarix.assa.R.id.notify_updata_values_tv, "正在下载新版本，已经完成 " + msg.what + "%");
                notify.contentView.setProgressBar(com.vallarix.assa.R.id.notify_updata_progress, 100, msg.what, false);
                manager.notify(100, notify);
            } else {
                notify.contentView.setTextViewText(com.vallarix.assa.R.id.notify_updata_values_tv, "下载完成");
                notify.contentView.setProgressBar(com.vallarix.assa.R.id.notify_updata_progress, 100, msg.what, false);
                manager.notify(100, notify);
                manager.cancel(100);
                installApk(fileInstall);
            }
        }

    };

    private void downLoadSchedule(final String uri, final Handler handler, final Context context, final File file) {
        final Thread download = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    URL url = new URL(uri);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream in = conn.getInputStream();
                    // getContentLength is -1 when the server sends no length, in which case
                    // progress stays at 0 until the final 100.
                    long length = conn.getContentLength();
                    int len = 0;
                    byte[] buffer = new byte[4096];
                    FileOutputStream out = new FileOutputStream(file);
                    int temp = 0;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        // 没有长度（分块传送）时，下载完后再报100
                        int schedule = length > 0 ? (int) (((file.length() * 100 / length))) : 0;
                        // A report is sent only when the percentage changes and is divisible by
                        // 10, 4 or 7, which limits notification updates. For example, with 1000
                        // bytes total, reaching 280 bytes gives 28 and is sent, while 290 bytes
                        // gives 29 and is not.
                        if (temp != schedule && (schedule % 10 == 0 || schedule % 4 == 0 || schedule % 7 == 0)) {
                            temp = schedule;
                            handler.sendEmptyMessage(schedule);
                        }
                    }
                    out.flush();
                    out.close();
                    in.close();
                    // 安装程序需要读取应用目录中的安装包
                    file.setReadable(true, false);
                    // This guarantees exactly one final 100 message even when the loop already
                    // sent one, so the installer starts once.
                    if (temp != 100)
                        handler.sendEmptyMessage(100);
                } catch (IOException e) {
                    handler.sendEmptyMessage(-1);
                }
            }
        };
        download.start();
    }

    private void installApk(File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        ctx.startActivity(intent);
    }

}
