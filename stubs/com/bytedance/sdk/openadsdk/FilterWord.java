/*
 * Stand-in for the ad SDK's FilterWord, one reason a user can give for disliking an ad, with its
 * finer reasons as options.
 */
package com.bytedance.sdk.openadsdk;

import java.util.ArrayList;
import java.util.List;

public class FilterWord {
    private final String id;
    private final String name;
    private final List<FilterWord> options = new ArrayList<>();

    public FilterWord(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** No reason comes chosen beforehand. */
    public boolean getIsSelected() {
        // This stub always gives false; the SDK's FilterWord returns the flag kept for the reason.
        return false;
    }

    public List<FilterWord> getOptions() {
        return options;
    }
}
