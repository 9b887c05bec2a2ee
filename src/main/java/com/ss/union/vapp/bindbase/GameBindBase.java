/*
 * Typed callback base for game-bind requests, receiving GameBindResult objects.
 */
package com.ss.union.vapp.bindbase;

import com.ss.union.gamecommon.api.callback.ResultCallback;
import com.ss.union.vapp.model.result.GameBindResult;

public abstract class GameBindBase extends ResultCallback<GameBindResult> {

}
