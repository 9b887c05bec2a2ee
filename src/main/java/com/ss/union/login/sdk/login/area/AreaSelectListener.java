package com.ss.union.login.sdk.login.area;

import com.ss.union.login.sdk.model.AreaInfo;

/**
 * Told how the area picker was left: with a chosen area (or null), by its back button, or by its
 * close button.
 */
public interface AreaSelectListener {
    void onAreaSelected(AreaInfo area, boolean back, boolean close);
}
