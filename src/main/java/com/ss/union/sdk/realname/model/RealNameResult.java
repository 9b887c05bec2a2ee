package com.ss.union.sdk.realname.model;

import com.ss.union.sdk.common.net.model.BaseApiModel;

/**
 * Outcome of a real-name verification, filled from the server reply.
 */
public class RealNameResult extends BaseApiModel {
    /**
     * Both false until filled, so an unfilled result reads as not verified.
     */
    public boolean hasIdentifyValidated;
    public boolean isAdult;
}
