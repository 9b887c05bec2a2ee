/*
 * A fluent builder that colours ranges of a SpannableString. build returns that same object, so
 * setColor calls made after build still change it.
 */
package com.ss.union.gamecommon.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Builds styled text: SpannableHelper.from(text).setColor(color, start, end).build().
 */
public class SpannableHelper {

    private final SpannableString text;

    public static SpannableHelper from(String text) {
        return new SpannableHelper(text);
    }

    private SpannableHelper(String text) {
        this.text = new SpannableString(text == null ? "" : text);
    }

    /**
     * Colours the chars from start (inclusive) to end (exclusive), kept inside the text.
     */
    public SpannableHelper setColor(int color, int start, int end) {
        // Both ends are clamped to [0, length], and end is raised to at least start. For "hello",
        // start -2 and end 9 colour 0..5, while start 4 and end 1 colour nothing.
        int from = Math.max(0, Math.min(start, text.length()));
        int to = Math.max(from, Math.min(end, text.length()));
        if (to > from) {
            text.setSpan(new ForegroundColorSpan(color), from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    public CharSequence build() {
        return text;
    }
}
