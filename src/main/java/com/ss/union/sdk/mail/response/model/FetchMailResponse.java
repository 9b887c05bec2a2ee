/*
 * Fetch result; its data holds the mails JSON array as text.
 */
package com.ss.union.sdk.mail.response.model;

import com.ss.union.gamecommon.api.request.ApiResult;

public class FetchMailResponse extends ApiResult<String> {

    public FetchMailResponse(int logId) {
        super(logId);
    }

}
