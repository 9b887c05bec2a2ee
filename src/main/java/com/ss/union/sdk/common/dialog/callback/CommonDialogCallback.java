package com.ss.union.sdk.common.dialog.callback;

/**
 * Told which button closed the common dialog.
 */
public interface CommonDialogCallback {

    void onEnhanceBtnClick();

    /**
     * Also called for the close button and, when enabled, for the back key.
     */
    void onWeaknessBtnClick();
}
