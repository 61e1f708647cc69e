/*
 * Shows the fragment's user survey when a response carries the NOT_INITIALIZED common code;
 * failures and every other code are ignored.
 */
package com.obnevio.discoveryinxiang;

import app.download.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

class NotInitializedCallback extends ResponseCallback {
    final EverHubRecommendFragment fragment;

    @Override // app.download.ResponseCallback
    public void onFailure(int code, String res) {
    }

    NotInitializedCallback(EverHubRecommendFragment fragment2) {
        this.fragment = fragment2;
    }

    @Override // app.download.ResponseCallback
    public void onSuccess(int code, String res) {
        try {
            // A missing commonResponse object or commonCode string throws JSONException, which is
            // only printed, so malformed replies never open the survey.
            String code1 = new JSONObject(res).getJSONObject("commonResponse").getString("commonCode");
            if (code1.equals("NOT_INITIALIZED")) {
                this.fragment.showUserSurvey();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
