/*
 * Sends four real-name and anti-addiction requests: remaining game time, device-level identity
 * verification, account-level identity verification and status lookup. Each public request method
 * builds a new ApiTask subclass bound to one URL from ApiUrls, passes the caller's CallbackHelper
 * through, and executes it. Every task implements two hooks: buildParams turns its model into
 * string parameters, and parseResponse writes fields from the JSON reply into the model it is
 * given. The device task also adds a timestamp and a hash token built from the request fields.
 */
package com.ss.union.sdk.realname.request;

import android.content.Context;

import com.bytedance.applog.AppLog;
import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.util.CallbackHelper;
import com.ss.union.gamecommon.util.HashUtils;
import com.ss.union.login.sdk.ApiUrls;
import com.ss.union.sdk.common.net.BaseApi;
import com.ss.union.sdk.realname.model.AccountRealNameRequest;
import com.ss.union.sdk.realname.model.AntiAddiInfo;
import com.ss.union.sdk.realname.model.DeviceRealNameRequest;
import com.ss.union.sdk.realname.model.RealNameStatus;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RealNameApi extends BaseApi {

  /**
   * Only the application context is kept, and weakly, so a passed Activity is not held. get can
   * still return null once the reference is cleared, and that null would reach the task
   * constructor.
   */
  private WeakReference<Context> appContext;

  public RealNameApi(Context context) {
    appContext = new WeakReference<>(context.getApplicationContext());
  }

  public void requestGameTime(CallbackHelper callbackHelper, AntiAddiInfo gameTimeRequest) {
    // Each call creates and executes a fresh task, so separate requests do not share task state.
    new GameTimeTask(appContext.get(), callbackHelper, ApiUrls.GAME_TIME_URL, gameTimeRequest).execute();
  }

  public void requestSignedVerify(CallbackHelper callbackHelper, DeviceRealNameRequest realNameRequest) {
    new SignedVerifyTask(appContext.get(), callbackHelper, ApiUrls.DEVICE_REAL_NAME_URL, realNameRequest).execute();
  }

  public void requestVerify(CallbackHelper callbackHelper, AccountRealNameRequest realNameRequest) {
    new VerifyTask(appContext.get(), callbackHelper, ApiUrls.ACCOUNT_REAL_NAME_URL, realNameRequest).execute();
  }

  public void requestStatus(CallbackHelper callbackHelper, RealNameStatus realNameStatus) {
    new StatusTask(appContext.get(), callbackHelper, ApiUrls.REAL_NAME_STATUS_URL, realNameStatus).execute();
  }

  private class GameTimeTask extends ApiTask<AntiAddiInfo> {

    GameTimeTask(Context context, CallbackHelper callbackHelper, String url, AntiAddiInfo antiAddiInfo) {
      super(context, callbackHelper, url, antiAddiInfo);
    }

    @Override
    protected Map<String, String> buildParams(AntiAddiInfo antiAddiInfo) {
      Map<String, String> params = new HashMap<>();
      // Only account queries send user_id and token; a device query sends just app_id and type,
      // with type taken from the QueryType value.
      if (antiAddiInfo.queryType == AntiAddiInfo.QueryType.ACCOUNT) {
        params.put("user_id", antiAddiInfo.userId);
        params.put("token", antiAddiInfo.token);
      }
      params.put("app_id", GameSdkManager.getInstance().getAppId());
      params.put("type", antiAddiInfo.queryType.getValue());
      return params;
    }

    @Override
    protected void parseResponse(JSONObject jObj, AntiAddiInfo antiAddiInfo) throws Exception {
      // A missing remaining_game_time gives -1, and duration is set to the same number; for
      // example, a reply of 1800 sets both fields to 1800.
      antiAddiInfo.remainingTime = jObj.optInt("remaining_game_time", -1);
      antiAddiInfo.duration = antiAddiInfo.remainingTime;
      // optBoolean defaults to false, so a reply without is_legal_holiday counts as a workday.
      antiAddiInfo.isWorkday = !jObj.optBoolean("is_legal_holiday");
    }
  }

  private class SignedVerifyTask extends ApiTask<DeviceRealNameRequest> {

    /**
     * These are kept as fields because buildSign takes no parameters for them and must read the
     * request and context itself.
     */
    private Context context;
    private DeviceRealNameRequest request;

    SignedVerifyTask(Context context, CallbackHelper callbackHelper, String url,
        DeviceRealNameRequest realNameRequest) {
      super(context, callbackHelper, url, realNameRequest);
      this.request = realNameRequest;
      this.context = context;
    }

    @Override
    protected Map<String, String> buildParams(DeviceRealNameRequest deviceRealNameRequest) {
      Map<String, String> params = new HashMap<>();
      params.put("identify_code", deviceRealNameRequest.identifyCode);
      params.put("identify_name", deviceRealNameRequest.identifyName);
      params.put("app_id", GameSdkManager.getInstance().getAppId());

      // The value is in whole seconds, because integer division drops the remainder; for example,
      // 12345678 ms becomes 12345. The same number is sent as timestamp and fed into the
      // signature.
      long timetamp = System.currentTimeMillis() / 1000;
      params.put("timestamp", timetamp + "");
      params.put("token", buildSign(timetamp));
      return params;
    }

    @Override
    protected void parseResponse(JSONObject jObj, DeviceRealNameRequest realNameRequest) throws Exception {
      // Missing keys read as false, so a reply without has_identify_validated leaves the request
      // marked unverified.
      realNameRequest.hasIdentifyValidated = jObj.optBoolean("has_identify_validated");
      realNameRequest.isAdult = jObj.optBoolean("is_adult");
    }

    // Hashes the salted request fields, device id, package name and timestamp into the request token
    private String buildSign(long timetamp) {
      String saltPrefix = "YOUR_SIGN_SALT";
      String saltSuffix = "YOUR_SIGN_SALT";
      // The parts are joined with no separators in a fixed order: prefix, name, code, app id,
      // device id from AppLog, package name, timestamp, suffix. Changing any field or the order
      // changes the resulting hash.
      String signSrc = saltPrefix + request.identifyName + request.identifyCode + GameSdkManager.getInstance().getAppId()
          + AppLog.getDid() + context.getPackageName() + timetamp + saltSuffix;
      return HashUtils.hash(signSrc);
    }
  }

  /**
   * Account variant of verification: it sends the user's id and token with the identity fields and
   * carries no timestamp or signature.
   */
  private class VerifyTask extends ApiTask<AccountRealNameRequest> {

    VerifyTask(Context context, CallbackHelper callbackHelper, String url, AccountRealNameRequest realNameRequest) {
      super(context, callbackHelper, url, realNameRequest);
    }

    @Override
    protected Map<String, String> buildParams(AccountRealNameRequest realNameRequest) {
      Map<String, String> params = new HashMap<>();
      params.put("user_id", realNameRequest.userId);
      params.put("token", realNameRequest.token);
      params.put("identify_code", realNameRequest.identifyCode);
      params.put("identify_name", realNameRequest.identifyName);
      params.put("app_id", GameSdkManager.getInstance().getAppId());
      return params;
    }

    @Override
    protected void parseResponse(JSONObject jObj, AccountRealNameRequest realNameRequest) throws Exception {
      realNameRequest.hasIdentifyValidated = jObj.optBoolean("has_identify_validated");
      realNameRequest.isAdult = jObj.optBoolean("is_adult");
    }
  }

  private class StatusTask extends ApiTask<RealNameStatus> {

    StatusTask(Context context, CallbackHelper callbackHelper, String url, RealNameStatus realNameStatus) {
      super(context, callbackHelper, url, realNameStatus);
    }

    @Override
    protected Map<String, String> buildParams(RealNameStatus realNameStatus) {
      return null;
    }

    /**
     * Only the two flags are read from the reply; the level field on the status model is not
     * touched here.
     */
    @Override
    protected void parseResponse(JSONObject jObj, RealNameStatus realNameStatus) throws Exception {
      realNameStatus.hasIdentifyValidated = jObj.optBoolean("has_identify_validated");
      realNameStatus.isAdult = jObj.optBoolean("is_adult");
    }
  }

}
