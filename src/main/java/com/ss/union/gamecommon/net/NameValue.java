package com.ss.union.gamecommon.net;

/**
 * A named string value, such as a request parameter or header.
 */
public interface NameValue {
    String getName();

    /**
     * An implementation may return null from either method; nothing here rules it out.
     */
    String getValue();
}
