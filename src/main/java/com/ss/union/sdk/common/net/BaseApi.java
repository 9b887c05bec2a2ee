/*
 * Runs small form POSTs to the SDK server as PriorityTasks. run gathers a subclass's params, posts
 * them with common query params appended, unwraps the answer's data and lets the subclass parse it
 * into the model. Any failure, whether a non-success message or a thrown exception, writes its
 * code and message into the model. The same model object is sent to the handler either way.
 */
package com.ss.union.sdk.common.net;

import android.content.Context;

import com.ss.union.gamecommon.PriorityTask;
import com.ss.union.gamecommon.net.HttpClientHolder;
import com.ss.union.gamecommon.net.NameValuePair;
import com.ss.union.gamecommon.util.CallbackHelper;
import com.ss.union.gamecommon.util.NetworkUtils2;
import com.ss.union.sdk.common.net.model.BaseApiModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base of the SDK's small server APIs. A task posts its form with the common params added; the
 * answer is {"message":"success","data":...}. The model goes back to the handler as msg.obj,
 * with what 10 on success and 11 on failure.
 */
public abstract class BaseApi {

    private static final int MSG_SUCCESS = 10;
    private static final int MSG_FAIL = 11;

    /**
     * Holds the context weakly, so a queued task does not keep an activity alive. The context is
     * used only to map exceptions to error codes.
     */
    public abstract static class ApiTask<T> extends PriorityTask {
        private final WeakReference<Context> contextRef;
        private final CallbackHelper handler;
        private final String url;
        private final T model;

        protected ApiTask(Context context, CallbackHelper handler, String url, T model) {
            this.contextRef = new WeakReference<>(context);
            this.handler = handler;
            this.url = url;
            this.model = model;
        }

        protected abstract Map<String, String> buildParams(T model);

        /**
         * data is the answer's data object; an array answer comes wrapped as {"data":[...]}.
         */
        protected abstract void parseResponse(JSONObject data, T model) throws Exception;

        /**
         * Hands the task to PriorityTask.submit; the request and parsing happen in run.
         */
        public void execute() {
            submit();
        }

        @Override
        public void run() {
            boolean success = false;
            try {
                List<NameValuePair> form = new ArrayList<>();
                Map<String, String> params = buildParams(model);
                // buildParams may return null, which posts an empty form.
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        form.add(new NameValuePair(entry.getKey(), entry.getValue()));
                    }
                }
                String response = HttpClientHolder.getInstance()
                        .httpPost(NetworkUtils2.appendCommonParams(url, true, false), form);
                JSONObject json = new JSONObject(response);
                Object data = json.opt("data");
                // A non-object data, or none at all, becomes an empty object. An array is then put
                // back under "data", so {"data":[1,2]} reaches the parser as {"data":[1,2]}.
                JSONObject dataObject = data instanceof JSONObject ? (JSONObject) data : new JSONObject();
                if (data instanceof JSONArray) {
                    dataObject.put("data", data);
                }
                // Only a message of exactly "success" counts. An exception thrown while parsing
                // falls into the catch below and marks failure.
                if ("success".equals(json.optString("message"))) {
                    parseResponse(dataObject, model);
                    success = true;
                } else {
                    // The code is taken from data.error_code, else the top-level status, else -1.
                    // The message is taken from data.error_msg, else the top-level message. For
                    // example, {"message":"fail","status":3} gives code 3 and message "fail".
                    setError(dataObject.optInt("error_code", json.optInt("status", -1)),
                            dataObject.optString("error_msg", json.optString("message")));
                }
            } catch (Throwable e) {
                setError(NetworkUtils2.toErrorCode(contextRef.get(), e), e.getMessage());
            }
            // Without a handler, the result is only left in the model.
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(success ? MSG_SUCCESS : MSG_FAIL, model));
            }
        }

        /**
         * Models that do not extend BaseApiModel get no error details.
         */
        private void setError(int code, String message) {
            if (model instanceof BaseApiModel) {
                ((BaseApiModel) model).errorCode = code;
                ((BaseApiModel) model).errorMsg = message;
            }
        }
    }

    /**
     * A task whose answer data is an array.
     */
    public abstract static class JsonArrayTask<T> extends ApiTask<T> {

        protected JsonArrayTask(Context context, CallbackHelper handler, String url, T model) {
            super(context, handler, url, model);
        }

        protected abstract void parseArray(JSONArray data, T model) throws Exception;

        @Override
        protected void parseResponse(JSONObject data, T model) throws Exception {
            // getJSONArray throws when data holds no array, and ApiTask.run reports that as a
            // failure.
            parseArray(data.getJSONArray("data"), model);
        }
    }
}
