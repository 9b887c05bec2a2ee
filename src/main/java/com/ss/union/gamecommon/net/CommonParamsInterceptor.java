/*
 * OkHttp interceptor that gathers the common parameters from NetworkUtils2 for each request and,
 * when there are any, rebuilds the body with them after the existing fields. A request with
 * another body type or no body passes through unchanged. So does any request when the parameter
 * list comes back empty.
 */
package com.ss.union.gamecommon.net;

import com.ss.union.gamecommon.util.NetworkUtils2;
import com.ss.union.okhttp3.FormBody;
import com.ss.union.okhttp3.Interceptor;
import com.ss.union.okhttp3.MultipartBody;
import com.ss.union.okhttp3.Request;
import com.ss.union.okhttp3.RequestBody;
import com.ss.union.okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Appends the common parameters to form and multipart request bodies.
 */
public class CommonParamsInterceptor implements Interceptor {
  @Override
  public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();
    List<NameValuePair> commonPairs;
    // Existing fields are copied first so the common parameters follow them. The rebuilt body is
    // attached with post, which also makes the request a POST.
    if (request.body() instanceof FormBody) {
      commonPairs = new ArrayList<>();
      NetworkUtils2.addCommonParams(commonPairs, true, true);
      if (commonPairs.isEmpty()) {
        return chain.proceed(request);
      } else {
        FormBody form = (FormBody) request.body();
        List<NameValuePair> tPairs = new ArrayList<>();
        for (int i = 0; i < form.size(); i++) {
          tPairs.add(new NameValuePair(form.name(i), form.value(i)));
        }
        tPairs.addAll(commonPairs);

        RequestBody commonBody = HttpClientHolder.buildFormBody(tPairs);
        Request.Builder requestBuilder = request.newBuilder().post(commonBody);
        return chain.proceed(requestBuilder.build());
      }
    } else if (request.body() instanceof MultipartBody) {
      commonPairs = new ArrayList<>();
      NetworkUtils2.addCommonParams(commonPairs, true, true);
      if (commonPairs.isEmpty()) {
        return chain.proceed(request);
      } else {
        // The copy is typed as FORM and keeps every original part in order; null common values are
        // sent as empty strings.
        MultipartBody.Builder builder = new MultipartBody.Builder();
        MultipartBody body = (MultipartBody) request.body();
        builder.setType(MultipartBody.FORM);
        for (int i = 0; i < body.size(); i++) {
          builder.addPart(body.part(i));
        }
        for (NameValuePair pair : commonPairs) {
          builder.addFormDataPart(pair.getName(), pair.getValue() == null ? "" : pair.getValue());
        }
        Request.Builder requestBuilder = request.newBuilder().post(builder.build());
        return chain.proceed(requestBuilder.build());
      }
    }
    // Any other body type, including a missing body, is forwarded untouched.
    return chain.proceed(request);
  }
}
