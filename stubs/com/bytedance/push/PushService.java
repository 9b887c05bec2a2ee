/* Stand-in for the push SDK's message service. On start it fetches the pending messages from the
   push API (GET ApiHost /push/messages/, reply {"data":[{id,type,title,content,extra,open_url}]}),
   hands each to the arrival listener and shows it as a notification; a tap comes back here and
   goes to the click listener. */
package com.bytedance.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.bytedance.common.push.utility.Logger;
import com.ss.android.pushmanager.ApiHost;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PushService extends Service {
    static final String ACTION_CLICK = "com.bytedance.push.action.CLICK";
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CLICK.equals(intent.getAction())) {
            click(intent.getStringExtra("message"));
        } else {
            new Thread("PushFetchThread") {
                @Override
                public void run() {
                    fetch();
                }
            }.start();
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    private void fetch() {
        try {
            String url = ApiHost.buildUrl("/push/messages/?aid=" + BDPush.appId + "&channel=" + Uri.encode(BDPush.channel));
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            in.close();
            connection.disconnect();
            final JSONArray messages = new JSONObject(out.toString("UTF-8")).getJSONArray("data");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < messages.length(); i++) {
                        arrive(messages.optJSONObject(i));
                    }
                }
            });
        } catch (Exception e) {
            Logger.debug("BDPush", "fetch failed: " + e);
        }
    }

    private void arrive(JSONObject message) {
        OnPushArriveListener listener = BDPush.getService().arriveListener();
        if (listener != null) {
            listener.onPushArrive(this, message.optInt("type"), message.optString("title"), message.optString("content"),
                    message.optString("extra"), message.optString("open_url"), message.optLong("id"));
        }
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("push", "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, "push");
        } else {
            builder = new Notification.Builder(this);
        }
        int id = (int) message.optLong("id");
        Intent click = new Intent(this, PushService.class).setAction(ACTION_CLICK).putExtra("message", message.toString());
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(message.optString("title"))
                .setContentText(message.optString("content"))
                .setNumber(BDPush.getService().badgeNumber())
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getService(this, id, click,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify(id, builder.build());
    }

    private void click(String json) {
        OnPushClickListener listener = BDPush.getService().clickListener();
        if (listener == null || json == null) {
            return;
        }
        try {
            JSONObject message = new JSONObject(json);
            String openUrl = message.optString("open_url");
            listener.onPushClick(this, message.optInt("type"), message.optString("title"), message.optString("content"),
                    message.optString("extra"), TextUtils.isEmpty(openUrl) ? null : Uri.parse(openUrl), message.optLong("id"));
        } catch (JSONException e) {
            Logger.debug("BDPush", "bad message: " + e);
        }
    }
}
