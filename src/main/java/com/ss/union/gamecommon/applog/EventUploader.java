/*
 * Background thread that uploads analytics events. It takes messages from a shared blocking queue
 * and handles them one at a time. A flush message pops stored events from the local database,
 * posts them with the shared JSON header, and stores them again if no attempt succeeds. A batch
 * message posts its own events to a separate URL and never stores them. The header is shared state
 * that the synchronized update methods change from other threads, and shutdown sets a stop flag
 * and interrupts the thread so its loop can exit.
 */
package com.ss.union.gamecommon.applog;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ss.union.gamecommon.util.LogUtil;
import com.ss.union.gamecommon.util.NetworkUtils2;
import com.ss.union.login.sdk.ApiUrls;
import com.ss.union.sdk.common.db.DatabaseHelper;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * app_log 日志上传线程
 */
public class EventUploader extends Thread {
    private final Context context;
    /**
     * Mutated by the synchronized update methods and embedded in every upload body.
     */
    private final JSONObject header;

    /**
     * run blocks on take while this queue is empty.
     */
    private final BlockingQueue<AppLogEvents.EventBase> eventQueue;
    /**
     * volatile so that run, on this thread, sees the flag that shutdown sets from another thread
     * once the interrupt arrives.
     */
    private volatile boolean stopped = false;
    private final boolean debug;

    EventUploader(Context context, JSONObject header, BlockingQueue<AppLogEvents.EventBase> eventQueue) {
        super("LogReaper");
        this.context = context;
        this.header = header;
        this.eventQueue = eventQueue;
        this.debug = false;
    }

    private String getUploadUrl() {
        return ApiUrls.APP_LOG_URL;
    }

    private GameLogDatabase getEventStore(Context ctx) {
        return DatabaseHelper.getInstance(ctx);
    }

    /**
     * 收到 DeviceIds 时更新一下
     */
    synchronized void updateDeviceIds(String deviceId, String installId) {
        try {
            //重置 device id 和 install id
            header.put("bd_did", deviceId);
            header.put("install_id", installId);

        } catch (Exception e) {
            if (debug) {
                LogUtil.warn("LGAppLog", "updateDeviceIDAndInstallID exception: " + e);
            }
        }
    }

    /**
     * 往 Header 中追加一些字段
     *
     * @param params 额外补充的字段信息
     */
    synchronized void addHeaderInfo(Map<String, Object> params) {
        try {
            // A null or empty map does nothing, and entries with an empty key or a null value are
            // skipped. A failing put ends the loop early, with an error log.
            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    if (!TextUtils.isEmpty(key) && value != null) {
                        header.put(key, value);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.error("LGAppLog", "addHeaderInfo()" + Log.getStackTraceString(e));
        }
    }

    /**
     * 收到 Oaid 更新一下 Header 里的字段
     */
    synchronized void updateOaid(String oaid) {
        try {
            header.put("oaid", oaid);
        } catch (Exception e) {
            LogUtil.warn("LGAppLog", "updateOaid exception: " + e);
        }
    }

    private void handleEvent(AppLogEvents.EventBase event) {
        if (event == null) {
            return;
        }

        if (event instanceof AppLogEvents.FlushEvent) { // 触发日志刷新操作
            AppLogEvents.FlushEvent flushEvent = (AppLogEvents.FlushEvent) event;
            // A flush already marked as flushed is dropped without touching the database.
            if (!flushEvent.flushed) {
                flushEvents();
            }
        } else if (event instanceof AppLogEvents.OaidEvent) { // 插队发送一批事件
            AppLogEvents.OaidEvent oaidEvent = (AppLogEvents.OaidEvent) event;
            sendBatch(oaidEvent.batch);
        }
    }

    /**
     * 发送一个插队事件
     */
    private void sendBatch(AppLogEvents.EventBatch batch) {
        // Without a network the batch is not sent, and it is not kept for a later try.
        if (batch != null && NetworkUtils2.isNetworkAvailable(context)) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("header", header);
                jsonObject.put("event", batch.events);

                String logContent = jsonObject.toString();
                // At most two attempts. Only a timeout or another IOException leads to a second
                // try; a false response or any other Throwable ends the loop at once.
                for (int i = 0; i < 2; i++) {
                    boolean tryAgain;
                    try {
                        boolean ret = postJson(ApiUrls.APP_LOG_BATCH_URL, logContent);
                        if (ret) {
                            break;
                        }
                        tryAgain = false;
                    } catch (SocketTimeoutException e) {
                        tryAgain = true;
                    } catch (IOException e) {
                        tryAgain = true;
                    } catch (Throwable t) {
                        Log.e("LGAppLog", "send event exception: " + t);
                        tryAgain = false;
                    }
                    if (!tryAgain) {
                        break;
                    }
                }
            } catch (Exception e) {
                LogUtil.warn("LGAppLog", "send event exception: " + e);
            }
        }
    }

    /**
     * 从本地数据库刷新数据，并执行上传
     */
    private void flushEvents() {
        if (NetworkUtils2.isNetworkAvailable(context)) {
            try {
                GameLogDatabase eventStore = getEventStore(context);

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("magic_tag", "ss_app_log");
                jsonObject.put("header", header);

                // Events are popped before upload, and stored again when no attempt succeeds.
                JSONArray events = eventStore.popEventsAsJson();
                // An empty store ends the flush with nothing sent.
                if (events.length() > 0) {
                    jsonObject.put("event", events);
                } else {
                    return;
                }

                String logContent = jsonObject.toString();
                if (debug) {
                    Log.e("LGAppLog", "sendEvent: log ---" + logContent);
                }
                boolean sent = false;
                // Example: the first attempt throws IOException, so tryAgain is set and i becomes
                // 1. If the second attempt also throws, the loop ends with sent still false, and
                // the events are put back below.
                for (int i = 0; i < 2; i++) {
                    boolean tryAgain;
                    try {
                        boolean ret = postJson(getUploadUrl(), logContent);
                        if (debug) {
                            Log.e("LGAppLog", "sendEvent:  the result of event for send is " + ret);
                        }
                        if (ret) {
                            sent = true;
                            break;
                        }
                        tryAgain = false;
                    } catch (SocketTimeoutException e) {
                        tryAgain = true;
                    } catch (IOException e) {
                        tryAgain = true;
                    } catch (Throwable t) {
                        Log.e("LGAppLog", "send event exception: " + t);
                        tryAgain = false;
                    }
                    if (!tryAgain) {
                        break;
                    }
                }
                if (!sent) {
                    // Reached both on a false response and when retries run out.
                    eventStore.restoreEvents(events);
                }
            } catch (Exception e) {
                LogUtil.warn("LGAppLog", "send event exception: " + e);
            }
        }
    }

    private boolean postJson(final String url, String postData) throws Throwable {
        // The body is UTF-8 JSON, sent gzip-compressed with a JSON content type.
        String response = NetworkUtils2.httpPostBody(url, postData.getBytes("UTF-8"), NetworkUtils2.CompressionType.GZIP,
                "application/json; charset=utf-8");
        // A null or empty response counts as failure without any parsing.
        if (response == null || response.length() == 0) {
            return false;
        }

        if (debug) {
            LogUtil.debug("LGAppLog", "app_log response: " + response);
        }

        // A body that is not JSON throws here; the callers catch that as a plain Throwable and do
        // not retry.
        JSONObject json = new JSONObject(response);
        // Success needs magic_tag equal to "ss_app_log" and message equal to "success"; anything
        // else returns false.
        boolean isSuccess = "ss_app_log".equals(json.optString("magic_tag"))
                && "success".equals(json.optString("message"));
        if (isSuccess) {
            try {
                long serverTime = json.optLong("server_time");
                if (serverTime > 0) {
                    JSONObject obj = new JSONObject();
                    obj.put("server_time", serverTime);
                    obj.put("local_time", System.currentTimeMillis() / 1000);
                }
            } catch (Exception e) {
            }
        }
        return isSuccess;
    }

    @Override
    public void run() {
        while (true) {
            try {
                // Events are handled one at a time, so flushes and batches never upload
                // concurrently.
                AppLogEvents.EventBase event = eventQueue.take(); // 串行处理事件
                handleEvent(event);
            } catch (InterruptedException e) {
                // An interrupt without shutdown is swallowed, and the loop goes back to waiting.
                if (stopped) {
                    return;
                }
            }
        }
    }

    public void shutdown() {
        // The flag is set before the interrupt so that run already sees it when take throws.
        stopped = true;
        interrupt();
    }
}
