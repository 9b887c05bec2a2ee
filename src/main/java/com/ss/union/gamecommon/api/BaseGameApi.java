/*
 * Runs one HTTP API call and hands its parsed result to a ResultCallback. A subclass supplies
 * createResult and the parsing hooks. submit passes the object to a shared TaskFactory, whose
 * TaskRunner calls execute. execute fetches and parses the response, then posts the result to the
 * main thread. The result, success and responseBody fields hold the state of the latest
 * fetchResult call. cancel clears the callback, so a result still in flight is dropped when it is
 * delivered.
 */
package com.ss.union.gamecommon.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ss.union.gamecommon.PriorityTask;
import com.ss.union.gamecommon.api.callback.ResultCallback;
import com.ss.union.gamecommon.api.request.ApiResult;
import com.ss.union.gamecommon.api.request.Request2;
import com.ss.union.gamecommon.api.task.ApiTask;
import com.ss.union.gamecommon.api.task.Cancelable;
import com.ss.union.gamecommon.api.task.Executable;
import com.ss.union.gamecommon.api.task.TaskFactory;
import com.ss.union.gamecommon.net.NameValuePair;
import com.ss.union.gamecommon.util.LogUtil;
import com.ss.union.gamecommon.util.NetworkUtils2;
import com.ss.union.gamecommon.util.ResourceUtil;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.gamecommon.util.UrlBuilder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseGameApi<R extends ApiResult> implements ApiTask, Executable {
  /**
   * Held weakly so a pending call does not keep the Context alive; once it is collected,
   * requestAndParse stops with code -18.
   */
  protected WeakReference<Context> contextRef;

  protected Request2 request;

  protected String url;

  /**
   * Raw body of the last response; it becomes null when the method is neither get nor post.
   */
  protected String responseBody = "";

  private ResultCallback<R> callback;

  protected R result;

  private boolean success;

  /**
   * Handle returned by taskFactory in submit; it is null until then, so cancel before submit only
   * clears the callback.
   */
  private Cancelable task;

  public BaseGameApi(Context context, Request2 request, ResultCallback<R> callback) {
    this.contextRef = new WeakReference<Context>(context);
    this.url = request.url;
    this.request = request;
    this.callback = callback;
  }

  @Override
  public void cancel() {
    // Clearing first means a result already posted to the main thread is dropped, because
    // postResult reads callback only when its Runnable runs.
    clearCallback();
    if (task != null) {
      task.cancel();
    }
  }

  public void clearCallback() {
    callback = null;
  }

  private void postResult(final R result) {
    // Exceptions thrown by the callback are logged and swallowed, so they never reach the main
    // looper.
    new Handler(Looper.getMainLooper()).post(new Runnable() {
      @Override
      public void run() {
        if (callback != null) {
          try {
            callback.dispatch(result);
          } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.e("BaseGameApi", "onPostData " + e.getMessage());
          }
        }
      }
    });
  }

  private void runAndDeliver() {
    // onResult runs on the thread calling execute, before the callback sees the result on the main
    // thread.
    R result = fetchResult();
    if (result != null) {
      onResult(result);
      postResult(result);
    }
  }

  @Override
  public void execute() {
    runAndDeliver();
  }

  public final void submit() {
    task = taskFactory.create(this);
  }

  /**
   * Each call resets success and builds a fresh result. A throwable is turned into a code by
   * NetworkUtils2.toErrorCode. For codes it counts as network errors, message becomes
   * getDefaultErrorMessage. Otherwise message keeps whatever was set before the throw.
   */
  public R fetchResult() {
    success = false;
    result = createResult();
    try {
      success = requestAndParse();
    } catch (Throwable e) {
      e.printStackTrace();
      result.code = NetworkUtils2.toErrorCode(contextRef.get(), e);
      result.exceptionMessage = e.getMessage();
      if (NetworkUtils2.isNetworkErrorCode(result.code)) {
        result.message = getDefaultErrorMessage();
      }
    }
    result.success = success;
    return result;
  }

  protected abstract R createResult();

  // 默认错误信息，子API可重写，用于定制化提示
  protected String getDefaultErrorMessage() {
    return "";
  }

  /**
   * Code starts from top-level status (default -1), then takes data.error_code or, failing that,
   * data.code. When data exists, its error_msg replaces message, with an empty string if absent.
   * E.g. {status:3, data:{code:7, error_msg:"x"}} gives code 7 and message "x".
   */
  private void handleErrorResponse(String message, JSONObject jb, JSONObject data) {
    result.code = jb.optInt("status", -1);
    result.message = message;
    if (data != null) {
      result.exceptionMessage = data.optString("error_msg", "");
      result.message = data.optString("error_msg", "");
      if (data.has("error_code")) {
        result.code = data.optInt("error_code", result.code);
      } else if (data.has("code")) {
        result.code = data.optInt("code", result.code);
      }
    }
    onData(jb, data);
  }

  /**
   * Method is matched exactly against "get" and "post", as Request2.Builder sets them; anything
   * else gives a null body and code -18. A body without a non-empty message field returns false
   * and leaves code as createResult set it.
   */
  private boolean requestAndParse() throws Exception {
    Context tempContext = contextRef.get();
    if (tempContext == null) {
      result.code = -18;
      return false;
    }
    NetworkUtils2.NetworkType networkType = NetworkUtils2.getNetworkType(tempContext);
    if (networkType == NetworkUtils2.NetworkType.NONE) {
      result.code = -12;
      result.message = ResourceUtil.getInstance().getString("ss_error_no_network");
      return false;
    }
    String response;
    if ("get".equals(request.method)) {
      response = doGet(url, request.params);
    } else if ("post".equals(request.method)) {
      response = doPost(url, request.params);
    } else {
      response = null;
    }
    responseBody = response;
    if (StringUtils.isEmpty(response)) {
      result.code = -18;
      return false;
    }

    JSONObject jb = new JSONObject(response);
    JSONObject jsonObj = extractData(jb);
    String message = jb.optString("message");

    boolean success = false;
    if (!TextUtils.isEmpty(message)) {
      success = handleMessage(jb, jsonObj, message);
    }

    return success;
  }

  /**
   * A data object is used as is and a data array is wrapped as {"data": [...]}, so the hooks
   * always get an object; any other type, or no data, gives null.
   */
  private JSONObject extractData(JSONObject jb) {
    JSONObject jsonObj = null;
    if (jb != null && jb.has("data")) {
      try {
        Object object = jb.opt("data");
        if (object != null) {
          if (object instanceof JSONObject) {
            jsonObj = (JSONObject) object;
          } else if (object instanceof JSONArray) {
            JSONArray tempArray = (JSONArray) object;
            jsonObj = new JSONObject();
            jsonObj.put("data", tempArray);
          }
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return jsonObj;
  }

  /**
   * Only the message "success" can succeed: onParseData runs when data is present, then validate
   * decides. A false verdict sets code -9999 and blanks message.
   */
  private boolean handleMessage(JSONObject jb, JSONObject jsonObj, String message) throws Exception {
    boolean customThrow = false;
    if (!"success".equals(message)) {
      handleErrorResponse(message, jb, jsonObj);
    } else {
      if (jsonObj != null) {
        onParseData(jb, jsonObj);
      }
      customThrow = validate(jsonObj, result);
      if (!customThrow) {
        result.code = -9999;
        result.message = "";
      }
    }
    if (!customThrow) {
      return false;
    }

    return true;
  }

  protected boolean validate(JSONObject jsonObj, R result) {
    return true;
  }

  /**
   * Entries with an empty key or value are left out; doPost filters its form fields the same way.
   */
  private final String doGet(String url, Map<String, String> params) throws Exception {
    UrlBuilder builder = new UrlBuilder(url);
    if (params != null) {
      for (Map.Entry<String, String> entry : params.entrySet()) {
        if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
          builder.addParam(entry.getKey(), entry.getValue());
        }
      }
    }
    return NetworkUtils2.httpGet(204800, builder.toString());
  }

  private final String doPost(String url, Map<String, String> params) throws Exception {
    List<NameValuePair> list = new ArrayList<>();
    if (params != null) {
      for (Map.Entry<String, String> entry : params.entrySet()) {
        if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
          list.add(new NameValuePair(entry.getKey(), entry.getValue()));
        }
      }
    }
    return NetworkUtils2.httpPost(url, list);
  }

  public abstract void onResult(R result);

  protected abstract void onData(JSONObject jb, JSONObject jsonObj);

  protected abstract void onParseData(JSONObject jb, JSONObject data) throws Exception;

  /**
   * Adapts an Executable to PriorityTask; as it declares no cancel, that method comes from
   * PriorityTask.
   */
  private static class TaskRunner extends PriorityTask implements Cancelable {
    private Executable task;

    private TaskRunner(Executable task) {
      this.task = task;
    }

    @Override
    public void run() {
      task.execute();
    }
  }

  /**
   * Shared by all instances: it wraps the API in a TaskRunner, submits it and returns it as the
   * handle cancel uses.
   */
  private static TaskFactory taskFactory = new TaskFactory() {
    @Override
    public Cancelable create(Executable task) {
      TaskRunner cancelable = new TaskRunner(task);
      cancelable.submit();
      return cancelable;
    }
  };
}
