/*
 * Describes one API call as url, method and parameters, built through Builder; get and post set
 * the method to the exact strings BaseGameApi matches.
 */
package com.ss.union.gamecommon.api.request;

import java.util.HashMap;
import java.util.Map;

public class Request2 {
  public final String url;
  public final String method;
  public final Map<String, String> params;

  public Request2(String url, String method, Map<String, String> params) {
    this.url = url;
    this.method = method;
    this.params = params;
  }

  public static class Builder {
    private String url;
    private String method;
    private Map<String, String> params;

    public Builder setUrl(String url) {
      this.url = url;
      return this;
    }

    /**
     * The map is created on first use, so a request built without parameters has null params. It
     * is passed on without copying, so later addParam calls also change requests already built.
     */
    public Builder addParam(String key, String value) {
      if (params == null) {
        params = new HashMap<>();
      }
      params.put(key, value);
      return this;
    }

    public Request2 get() {
      this.method = "get";
      return new Request2(this.url, this.method, this.params);
    }

    public Request2 post() {
      this.method = "post";
      return new Request2(this.url, this.method, this.params);
    }
  }
}
