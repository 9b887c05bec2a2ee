package com.ss.union.sdk.common.net.model;

/**
 * Base of the models BaseApi tasks fill; a failed request leaves its code and message here.
 */
public class BaseApiModel {

    /**
     * Stays 0 and null unless a request fails.
     */
    public int errorCode;
    public String errorMsg;
}
