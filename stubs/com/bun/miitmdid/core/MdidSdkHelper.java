/*
 * Stand-in for the MSA OAID SDK's MdidSdkHelper. No device id service is on this host, so it calls
 * no listener and answers 1008612, which the callers read as "device not supported".
 */
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

public class MdidSdkHelper {

    public static int InitSdk(Context sdkContext, boolean logEnabled, IIdentifierListener identifierListener) {
        return 1008612;
    }
}
