package com.ss.union.sdk.videoshare.callback;

import com.ss.union.sdk.videoshare.result.LGScreenRecordResult;

/**
 * Outcome of a screen recording; onSuc carries the recorded file's path.
 */
public interface LGScreenRecordCallback {
    void onSuc(LGScreenRecordResult result);

    void onFail(LGScreenRecordResult result);
}
