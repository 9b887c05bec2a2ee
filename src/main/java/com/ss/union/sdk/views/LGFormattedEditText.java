package com.ss.union.sdk.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText that shows its input in space-separated groups (phone and ID numbers). Each digit of
 * the format style is the length of one group, e.g. "344" shows "138 1234 5678". Without a style
 * the text is left as typed. getRealText returns the input without the spaces.
 */
public class LGFormattedEditText extends EditText {

    private int[] groups;
    /**
     * Set while this view rewrites the text, so the watcher ignores the change this causes.
     */
    private boolean formatting;

    public LGFormattedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!formatting) {
                    applyFormat(s);
                }
            }
        });
    }

    public void setFormatStyle(String style) {
        int[] parsed = new int[style == null ? 0 : style.length()];
        for (int i = 0; i < parsed.length; i++) {
            // A non-digit or 0 gives a group length of 1, e.g. "3a4" becomes 3, 1, 4.
            parsed[i] = Math.max(1, Character.digit(style.charAt(i), 10));
        }
        // A null or empty style turns formatting off; text that is already formatted keeps its
        // spaces.
        groups = parsed.length > 0 ? parsed : null;
        applyFormat(getText());
    }

    public String getRealText() {
        return getText().toString().replace(" ", "");
    }

    private void applyFormat(Editable editable) {
        if (groups == null || editable == null) {
            return;
        }
        String current = editable.toString();
        // Characters before the cursor, spaces left out, tell where the cursor goes afterwards.
        int cursor = Math.max(0, Math.min(getSelectionEnd(), current.length()));
        int charsBeforeCursor = current.substring(0, cursor).replace(" ", "").length();
        String raw = current.replace(" ", "");
        StringBuilder formatted = new StringBuilder();
        int group = 0;
        int inGroup = 0;
        int newCursor = 0;
        for (int i = 0; i < raw.length(); i++) {
            // After the last group one more space is added and the rest runs on unbroken: with
            // "344", 14 digits give "138 1234 5678 901".
            if (group < groups.length && inGroup == groups[group]) {
                formatted.append(' ');
                group++;
                inGroup = 0;
            }
            formatted.append(raw.charAt(i));
            inGroup++;
            // The cursor goes right after the same number of non-space characters as before; with
            // none before it, it moves to 0.
            if (i + 1 == charsBeforeCursor) {
                newCursor = formatted.length();
            }
        }
        // Returns when nothing changed; this also ends the text-change round trip.
        if (formatted.toString().equals(current)) {
            return;
        }
        formatting = true;
        editable.replace(0, editable.length(), formatted);
        formatting = false;
        // Clamped to the new length of the text.
        setSelection(Math.min(newCursor, editable.length()));
    }
}
