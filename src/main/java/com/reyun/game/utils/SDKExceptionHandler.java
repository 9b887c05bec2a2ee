/*
 * Sets itself as the process-wide default uncaught-exception handler. On a crash it puts the
 * throwable's text and its stack frames into a shared map, gives that map to the listener set
 * through createExceptionHandler, and then forwards the exception to the default handler that was
 * installed before.
 */
package com.reyun.game.utils;

import java.util.HashMap;
import java.util.Map;

public class SDKExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static SDKExceptionHandler mHandler;
	
	private UncaughtExceptionListener mListener;
	
	private Thread.UncaughtExceptionHandler exceptionHandler;
	
	private Map<String, Object> extra = new HashMap<String, Object>();

	private SDKExceptionHandler() {
		// The earlier default handler is kept so that a crash still reaches it after being
		// reported here.
		this.exceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public static void createExceptionHandler(UncaughtExceptionListener listener) {
		if (null == mHandler) {
			mHandler = new SDKExceptionHandler();
		}
		// A repeat call keeps the same installed handler and only swaps the listener.
		mHandler.mListener = listener;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		extra.put("reason", ex.toString());
		StackTraceElement[] elements = ex.getStackTrace();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < elements.length; i++) {
			// Each frame is followed by one space, so two frames give "A.f(A.java:1) B.g(B.java:2)
			// ".
			sb.append(elements[i].toString() + " ");
		}
		extra.put("callstack", sb.toString());
		mListener.onUncaughtException(extra);
		exceptionHandler.uncaughtException(thread, ex);
	}

	public interface UncaughtExceptionListener {
		public void onUncaughtException(Map<String, Object> event);
	}
}
