/*
 * Typed callback base for device-bind requests, receiving DeviceBindResult objects.
 */
package com.ss.union.vapp.bindbase;

import com.ss.union.gamecommon.api.callback.ResultCallback;
import com.ss.union.vapp.model.result.DeviceBindResult;

public abstract class DeviceBindBase extends ResultCallback<DeviceBindResult> {
}
