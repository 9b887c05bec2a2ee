/* Stand-in for the domain-config (TNC) library's config model: which host replaces which. */
package com.bytedance.sdk.adtnc.model;

import java.util.HashMap;
import java.util.Map;

public class TncConfig {
    public Map<String, String> hostReplaceMap = new HashMap<>();
}
