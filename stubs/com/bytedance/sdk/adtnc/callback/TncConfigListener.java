/* Stand-in for the domain-config (TNC) library's listener for a newly fetched config. */
package com.bytedance.sdk.adtnc.callback;

import org.json.JSONObject;

public interface TncConfigListener {
    void onConfigUpdate(JSONObject config);
}
