/*
 * API model that holds feedback question strings. parseQuestions fills the list from a JSON array,
 * and getQuestions returns null until parseQuestions has run.
 */
package com.ss.union.sdk.feedback.model;

import com.ss.union.sdk.common.net.model.BaseApiModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class FeedbackQuestionList extends BaseApiModel {

    private List<String> questions;

    public List<String> getQuestions() {
        return questions;
    }

    /**
     * Replaces any previous list. Each element is taken with optString, so non-string elements are
     * stored as their text form.
     */
    public void parseQuestions(JSONArray array) {
        questions = new ArrayList<>();
        for(int i = 0; i < array.length(); i++) {
            questions.add(array.optString(i));
        }
    }
}
