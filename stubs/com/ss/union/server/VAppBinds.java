/* Part of the SDK server stand-in (SdkServer): what the companion app's routes (VAppRoutes) keep:
   the game account or device that each bind token and each tool was bound to. The vouchers of
   each account or device are the device bind's records (InitRoutes.deviceBinds). */
package com.ss.union.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class VAppBinds {
    static final Map<String, String> tokens = new ConcurrentHashMap<>();
    static final Map<String, String> tools = new ConcurrentHashMap<>();
}
