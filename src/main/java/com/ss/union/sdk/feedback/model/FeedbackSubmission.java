/*
 * API model carrying feedback text and its chosen type in public fields.
 */
package com.ss.union.sdk.feedback.model;

import com.ss.union.sdk.common.net.model.BaseApiModel;

public class FeedbackSubmission extends BaseApiModel {

    public String content;
    public String feedbackType;
}
