/*
 * Outcome of one API call, filled in by BaseGameApi; isCodeValid reports whether NetworkUtils2
 * classes code as a network error.
 */
package com.ss.union.gamecommon.api.request;

import com.ss.union.gamecommon.util.NetworkUtils2;

public class ApiResult<T> {
  public boolean success;
  public int code;
  public T data;
  public String message = "";
  public String tip = "";
  public String exceptionMessage = "";
  public final int type;

  public ApiResult(int type) {
    this.type = type;
  }

  public boolean isCodeValid() {
    return NetworkUtils2.isNetworkErrorCode(code);
  }
}
