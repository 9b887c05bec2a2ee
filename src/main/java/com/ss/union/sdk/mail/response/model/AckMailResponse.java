/*
 * Acknowledgement result; its data holds the returned mail_ids text.
 */
package com.ss.union.sdk.mail.response.model;

import com.ss.union.gamecommon.api.request.ApiResult;

public class AckMailResponse extends ApiResult<String> {

    public AckMailResponse(int logId) {
        super(logId);
    }
}
