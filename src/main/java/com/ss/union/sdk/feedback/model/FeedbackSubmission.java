package com.ss.union.sdk.feedback.model;

import com.ss.union.sdk.common.model.base.BaseModel;

/**
 * Both fields start null, and nothing in this class checks them before use.
 */
public class FeedbackSubmission extends BaseModel {

    public String content;
    public String contact;
}
