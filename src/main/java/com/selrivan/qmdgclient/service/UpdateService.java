/*
 * Started service that asks the server for the latest version once per start. When the reply's
 * code is 1001, data.version is compared with the installed versionName through isNewer. If the
 * server's version is newer, a notification is posted that opens data.url with ACTION_VIEW. Every
 * path ends in stopSelf, and START_NOT_STICKY stops the system from restarting the service after
 * it is killed.
 */
package com.selrivan.qmdgclient.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.selrivan.qmdgclient.R;
import com.selrivan.qmdgclient.util.HttpUtil;
import com.selrivan.qmdgclient.util.LogUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 检查更新：服务器上的版本比安装的新时，通知栏提示，点击打开下载地址
 */
public class UpdateService extends Service {
    private static final String TAG = LogUtil.makeLogTag(UpdateService.class);
    public static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "update";

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service can only be started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        HttpUtil.post("http://api.jobapp.example/sms/version", new RequestParams(), new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.e(TAG, "检查更新失败");
                stopSelf();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e(TAG, "检查更新失败");
                stopSelf();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A missing key, a failed package lookup or a non-numeric version segment throws
                // here and is only logged.
                try {
                    if (response.getString("code").equals("1001")) {
                        JSONObject data = response.getJSONObject("data");
                        String installed = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                        if (isNewer(data.getString("version"), installed)) {
                            notifyUpdate(data.getString("version"), data.getString("url"));
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "检查更新失败" + e.getMessage());
                } finally {
                    stopSelf();
                }
            }
        });
        return START_NOT_STICKY;
    }

    /**
     * 逐段比较数字版本号，如 1.0.10 比 1.0.9 新
     */
    static boolean isNewer(String server, String installed) {
        String[] a = server.split("\\.");
        String[] b = installed.split("\\.");
        // A missing segment counts as 0: 2.1 against 2.1.0 is false, while 2.1.1 against 2.1 is
        // true. Equal versions return false.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private void notifyUpdate(String version, String url) {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels need API 26. Creating a channel again with the same id does not add a second
        // one.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "版本更新", NotificationManager.IMPORTANCE_DEFAULT));
        PendingIntent download = PendingIntent.getActivity(this, 0, new Intent(Intent.ACTION_VIEW, Uri.parse(url)),
                PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("发现新版本 " + version)
                .setContentText("点击下载更新")
                .setContentIntent(download)
                .setAutoCancel(true)
                .build();
        // The fixed id makes a newer notice replace the previous one, and auto-cancel removes it
        // once tapped.
        manager.notify(NOTIFICATION_ID, notification);
    }
}
