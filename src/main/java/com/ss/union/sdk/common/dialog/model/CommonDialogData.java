package com.ss.union.sdk.common.dialog.model;

import com.ss.union.sdk.common.dialog.callback.CommonDialogCallback;

/**
 * Content of the common dialog: a title, a text, a main (enhance) button and an optional second
 * (weakness) button.
 */
public class CommonDialogData {

    /**
     * An empty title hides the title line of SDKCommonFragment.
     */
    public String title;
    public String description;
    public String enhanceBtnText;
    public String weaknessBtnText;
    /**
     * The back key counts as a tap on the weakness button.
     */
    public boolean weaknessBtnBackState;
    /**
     * A close button is shown; it counts as a tap on the weakness button.
     */
    public boolean weaknessBtnCloseState;
    /**
     * The weakness button is shown.
     */
    public boolean weaknessBtnState;
    /**
     * SDKCommonFragment skips a null callback and still closes.
     */
    public CommonDialogCallback callback;
}
