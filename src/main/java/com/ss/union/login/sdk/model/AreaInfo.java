package com.ss.union.login.sdk.model;

import java.io.Serializable;

/**
 * A calling area: its display name and its code, such as "+86".
 */
public class AreaInfo implements Serializable {
    /**
     * Fixed value, so serialized AreaInfo objects still read back while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    public String name;
    public String areaCode;

    public AreaInfo(String name, String areaCode) {
        this.name = name;
        this.areaCode = areaCode;
    }
}
