/*
 * Typed callback base for tool-bind requests, receiving ToolBindResult objects.
 */
package com.ss.union.vapp.bindbase;

import com.ss.union.gamecommon.api.callback.ResultCallback;
import com.ss.union.vapp.model.result.ToolBindResult;

public abstract class ToolBindBase extends ResultCallback<ToolBindResult> {

}
