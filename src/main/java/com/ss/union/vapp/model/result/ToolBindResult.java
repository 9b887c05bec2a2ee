package com.ss.union.vapp.model.result;

import com.ss.union.gamecommon.api.request.ApiResult;
import com.ss.union.vapp.model.VAppUserInfo;

/**
 * Answer of a tool bind request.
 */
public class ToolBindResult extends ApiResult<VAppUserInfo> {
    public ToolBindResult(int type) {
        // The type goes unchanged to ApiResult. This class only fixes the data type to
        // VAppUserInfo.
        super(type);
    }
}
