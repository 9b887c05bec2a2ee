/*
 * Converts a library FilterWord and its nested options into a tree of LGFilterWord objects that
 * the ad dislike UI can read. A null source gives an empty word that is not valid.
 */
package com.ss.union.sdk.ad.bean;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.FilterWord;

import java.util.ArrayList;
import java.util.List;

public class LGFilterWord {

    private String mId;
    private String mName;
    private boolean mIsSelected;
    private List<LGFilterWord> mOptions = new ArrayList<>();

    /**
     * A null argument leaves id and name null, selection false and options empty. Each sub-option
     * becomes a child built by this same constructor, so a two-level source gives a two-level
     * tree.
     */
    public LGFilterWord(FilterWord ttFilterWord) {
        if (ttFilterWord != null) {
            mId = ttFilterWord.getId();
            mName = ttFilterWord.getName();
            mIsSelected = ttFilterWord.getIsSelected();
            if (ttFilterWord.getOptions() != null) {
                for (FilterWord subFilterWord : ttFilterWord.getOptions()) {
                    mOptions.add(new LGFilterWord(subFilterWord));
                }
            }
        }
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public boolean getIsSelected() {
        return mIsSelected;
    }

    /**
     * Returns the internal list itself, so any change the caller makes alters this word's options.
     */
    public List<LGFilterWord> getOptions() {
        return mOptions;
    }

    /**
     * 当前过滤词是否有效
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(mId) && !TextUtils.isEmpty(mName);
    }

    /**
     * 如果该过滤次下有二级过滤词，则存在options中
     */
    public boolean hasSecondOptions() {
        return mOptions != null && !mOptions.isEmpty();
    }
}
