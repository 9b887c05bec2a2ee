package com.ss.union.vapp.model;

/**
 * The companion-app account as the bind answers describe it: how many ad vouchers it holds.
 */
public class VAppUserInfo {
    /**
     * Stays 0 until a parsed answer sets it.
     */
    public int adVolumeCount;
}
