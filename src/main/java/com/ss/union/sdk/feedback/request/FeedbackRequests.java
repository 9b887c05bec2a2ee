/*
 * Sends feedback network requests, each one as a BaseApi task that gets the application context,
 * the caller's handler, an endpoint URL and a result model. Fetching question types sends the app
 * id and parses a JSON array into the FeedbackQuestionList. Submitting sends the app id, open id,
 * login token, type name and content as parameters.
 */
package com.ss.union.sdk.feedback.request;

import android.content.Context;

import com.ss.union.game.sdk.GameSdkManager;
import com.ss.union.gamecommon.util.CallbackHelper;
import com.ss.union.login.sdk.ApiUrls;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.common.net.BaseApi;
import com.ss.union.sdk.common.net.model.BaseApiModel;
import com.ss.union.sdk.feedback.model.FeedbackQuestionList;
import com.ss.union.sdk.feedback.model.FeedbackSubmission;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackRequests extends BaseApi {

    /**
     * Holds the application context, not the activity, so a running task does not keep the screen
     * alive.
     */
    private WeakReference<Context> contextRef;

    public FeedbackRequests(Context ctx) {
        this.contextRef = new WeakReference<>(ctx.getApplicationContext());
    }

    public void requestQuestionTypes(CallbackHelper handler, FeedbackQuestionList netResult) {
        // Each call builds and executes a new task, so two calls in a row send two separate
        // requests.
        new QuestionTypesTask(this.contextRef.get(), handler, ApiUrls.FEEDBACK_TYPE_URL, netResult).execute();
    }

    public void submitFeedback(CallbackHelper handler, FeedbackSubmission netResult) {
        new SubmitFeedbackTask(this.contextRef.get(), handler, ApiUrls.FEEDBACK_SUBMIT_URL, netResult).execute();
    }

    private class QuestionTypesTask extends BaseApi.JsonArrayTask<FeedbackQuestionList> {
        QuestionTypesTask(Context ctx, CallbackHelper handler, String url, FeedbackQuestionList feedbackResult) {
            super(ctx, handler, url, feedbackResult);
        }

        @Override
        protected Map<String, String> buildParams(FeedbackQuestionList result) {
            HashMap<String, String> params = new HashMap<>();
            params.put("app_id", GameSdkManager.getInstance().getAppId());
            return params;
        }

        @Override
        protected void parseArray(JSONArray json, FeedbackQuestionList result) throws Exception {
            // Fills the same model instance the caller passed in, so the caller receives the
            // parsed list in that object.
            result.parseQuestions(json);
        }
    }

    private class SubmitFeedbackTask extends BaseApi.ApiTask<BaseApiModel> {
        protected SubmitFeedbackTask(Context ctx, CallbackHelper handler, String url, FeedbackSubmission feedbackResult) {
            super(ctx, handler, url, feedbackResult);
        }

        @Override
        protected Map<String, String> buildParams(BaseApiModel result) {
            // The cast holds because the only constructor accepts a FeedbackSubmission.
            return buildFormParams((FeedbackSubmission) result);
        }

        @Override
        protected void parseResponse(JSONObject json, BaseApiModel result) throws Exception {
            onResponse(json, (FeedbackSubmission) result);
        }

        protected Map<String, String> buildFormParams(FeedbackSubmission result) {
            HashMap<String, String> params = new HashMap<>();
            params.put("app_id", GameSdkManager.getInstance().getAppId());
            params.put("open_id", AppData.getInstance().getOpenId());
            params.put("login_token", AppData.getInstance().getToken());
            // The type is sent by its display name, as returned by the adapter's selection, and
            // not by an index.
            params.put("feedback_type_name", result.feedbackType);
            params.put("content", result.content);
            return params;
        }

        protected void onResponse(JSONObject json, FeedbackSubmission result) throws Exception {
        }
    }
}
