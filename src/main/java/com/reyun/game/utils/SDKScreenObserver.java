/*
 * Keeps one screen-state watcher per business type. Each watcher registers a broadcast receiver
 * for screen-on, screen-off and unlock intents and forwards them to a single listener. getInstance
 * creates or returns the watcher for a type, and requestScreenStateUpdate stores the listener and
 * registers the receiver only once. stopScreenStateUpdate unregisters the receiver and removes the
 * watcher from the shared map, so a later getInstance builds a fresh one.
 */
package com.reyun.game.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.reyun.game.sdk.SDKConst;

import java.util.concurrent.ConcurrentHashMap;

public class SDKScreenObserver {
	
	private static ConcurrentHashMap<SDKConst.BusinessType, SDKScreenObserver> sObservers = new ConcurrentHashMap<SDKConst.BusinessType, SDKScreenObserver>();
	
	private ScreenBroadcastReceiver mScreenReceiver;
	
	private ScreenStateListener mScreenStateListener;
	
	private IntentFilter mFilter = new IntentFilter();
	
	private SDKConst.BusinessType mType;
	
	public static SDKScreenObserver getInstance(SDKConst.BusinessType type){
		// Locking the map makes the check-then-create step atomic, so two threads cannot create
		// two watchers for the same type.
		synchronized (sObservers) {
			if (!sObservers.containsKey(type)) {
				sObservers.put(type, new SDKScreenObserver(type));
			}
		}
		return sObservers.get(type);
	}
	
	private SDKScreenObserver(SDKConst.BusinessType type){
		this.mType = type;
		mFilter.addAction("android.intent.action.SCREEN_ON");
        mFilter.addAction("android.intent.action.SCREEN_OFF");
        mFilter.addAction("android.intent.action.USER_PRESENT");
	}
	
	//获取屏幕状态
	public void requestScreenStateUpdate(Context context,  ScreenStateListener listerner) {
		// The listener is replaced on every call even when the receiver already exists, so a
		// repeat call only redirects events.
		mScreenStateListener = listerner;
		try {
			//注册屏幕变化广播
			if (context != null && mScreenReceiver == null){
				mScreenReceiver = new ScreenBroadcastReceiver();
				context.registerReceiver(mScreenReceiver, mFilter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}    
    }
	
	public void stopScreenStateUpdate(Context context) {   
		try {
			//注销屏幕变化广播
			if (context != null && mScreenReceiver != null){
				context.unregisterReceiver(mScreenReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The receiver is cleared even if unregistering threw, so a later request registers a new
		// one.
		mScreenReceiver = null;
		sObservers.remove(mType);
    }
	
	/**
	 * 监听屏幕
	 */
	private class ScreenBroadcastReceiver extends BroadcastReceiver {
	    private String action = null;
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        action = intent.getAction();
	        if (Intent.ACTION_SCREEN_ON.equals(action)) {               // 开屏
	        	mScreenStateListener.onScreenOn();
	        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {       // 锁屏
	        	mScreenStateListener.onScreenOff();
	        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {     // 解锁
	        	mScreenStateListener.onScreenUnlock();
	        }
	    }
	}
	    
	public interface ScreenStateListener {
	    public void onScreenOn();
	    public void onScreenOff();
	    public void onScreenUnlock();
	}
}
