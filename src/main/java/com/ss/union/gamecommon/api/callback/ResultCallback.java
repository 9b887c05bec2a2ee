/*
 * Routes a finished ApiResult to onSuccess when its success flag is set, otherwise to onFailure
 * with its code.
 */
package com.ss.union.gamecommon.api.callback;

import com.ss.union.gamecommon.api.request.ApiResult;

public abstract class ResultCallback<T extends ApiResult> {
  public final void dispatch(T result) {
    if (result.success) {
      onSuccess(result);
    } else {
      onFailure(result, result.code);
    }
  }

  public abstract void onSuccess(T result);

  public abstract void onFailure(T result, int errorCode);
}
