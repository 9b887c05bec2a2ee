/*
 * Dispatches tracking requests either through the shared TCP syncer or over HTTP, chosen by
 * SDKConst.USE_TCP at the moment of each call. Each method builds a Runnable for the chosen
 * transport and hands it to the SDKWorkHandler for the given business type, so sending happens off
 * the caller's thread. The JSON senders first stamp MAC address and timestamp fields into the
 * payload through DataContextUtil. On the TCP path the caller's listener is wrapped in a
 * TrackingHttpListenerProxy along with the URL.
 */
package com.reyun.game.utils;

import android.content.Context;

import com.reyun.game.common.DataContextUtil;
import com.reyun.game.sdk.SDKConst;
import com.reyun.game.sdk.SDKWorkHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * @file HTTP请求辅助工具类；实现发送get，post请求 <br/>
 */
public class HttpNetworkUtil{
	/**
	 * get方法;
	 * @param context 当前上下文；
	 * @param url 请求url；
	 * @param responseHandler 数据返回接口；
	 * @param type 事件类型；
	 */
	public static void get(Context context,String url,SDKHttp.ISDKHttpListener responseHandler,SDKConst.BusinessType type) {//get请求
		Runnable runnable = null;

		if (SDKConst.USE_TCP) {
			// A GET has no body, so the TCP frame carries only the header and the API byte derived
			// from the URL.
			runnable = SDKDataSyncer.getInstance(SDKConst.TCP_HOST, SDKConst.TCP_PORT).getRunnable(url, null, new TrackingHttpListenerProxy(responseHandler, url));
		} else {
			// The HTTP path turns the relative URL into a full one by prefixing BASE_URL.
			runnable = SDKHttp.get(SDKConst.BASE_URL + url, responseHandler);
		}

		SDKWorkHandler.getInstance(type).postRunnableSafely(runnable);
	}
	
	/**
	 * post方法 JSONObject --> String; <br/>
	 * @param context 当前上下文；
	 * @param url 请求URL；
	 * @param jsonEntity 传入JSON数据；
	 * @param responseHandler 数据返回接口；
	 * @param type 事件类型；
	 */
	public static void postJson(Context context,String url,JSONObject jsonEntity,
			SDKHttp.ISDKHttpListener responseHandler,SDKConst.BusinessType type) {//POST请求

		// Fields are written into the caller's own object before it is serialized.
		DataContextUtil.putMacAddress2Json(jsonEntity, context);
		DataContextUtil.putTimeStamp2Json(jsonEntity, context);
		
		Runnable runnable = null;

		if (SDKConst.USE_TCP) {
			runnable = SDKDataSyncer.getInstance(SDKConst.TCP_HOST, SDKConst.TCP_PORT).getRunnable(url, jsonEntity.toString(), new TrackingHttpListenerProxy(responseHandler, url));
		} else {
			// Only this sender resolves the URL through getAbsoluteUrl; the batch sender always
			// prefixes BASE_URL.
			runnable = SDKHttp.postJson(getAbsoluteUrl(url, type), jsonEntity.toString(), responseHandler);
		}

		SDKWorkHandler.getInstance(type).postRunnableSafely(runnable);
		
		return;
	}
	
	/**
	 * post方法 JSONArray --> String;<br/>
	 * @param context 当前上下文；
	 * @param url 请求URL；
	 * @param jsonEntity 传入JSON数据；
	 * @param responseHandler 数据返回接口；
	 * @param type 事件类型；
	 */
	public static void postBatchJson(Context context,String url,JSONObject jsonEntity,
			SDKHttp.ISDKHttpListener responseHandler,SDKConst.BusinessType type) {//POST请求批量发请求

		// Each element of the "data" array is stamped; if there is no such array, the object is
		// sent unstamped.
		JSONArray ja = jsonEntity.optJSONArray("data");
		if(ja != null){
			try {
				for(int i = 0; i < ja.length(); i++){
					// A non-object element throws ClassCastException, which is caught: earlier
					// elements stay stamped, later ones are skipped, and the request is still
					// sent.
					JSONObject jo = (JSONObject) ja.get(i);
					DataContextUtil.putMacAddress2Json(jo, context);
					DataContextUtil.putTimeStamp2Json(jo, context);
				}
			} catch (JSONException e) {
			} catch (ClassCastException e) {
			}
		}

		Runnable runnable = null;

		if (SDKConst.USE_TCP) {
			runnable = SDKDataSyncer.getInstance(SDKConst.TCP_HOST, SDKConst.TCP_PORT).getRunnable(url, jsonEntity.toString(), new TrackingHttpListenerProxy(responseHandler, url));
		} else {
			runnable = SDKHttp.postJson(SDKConst.BASE_URL + url, jsonEntity.toString(), responseHandler);
		}

		SDKWorkHandler.getInstance(type).postRunnableSafely(runnable);
		
		return;
	}

	private static String getAbsoluteUrl(String relativeUrl,SDKConst.BusinessType type){//生成url
		// For example, "pkgInfo" goes to the fixed endpoint whatever BASE_URL holds, while
		// "install" becomes BASE_URL + "install".
		if (relativeUrl.startsWith("pkgInfo")) {
			return "https://log.tracker.example/receive/pkginfo";
		} else {
			return SDKConst.BASE_URL + relativeUrl;
		}
	}

}
