package com.evernote.share;

import app.download.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies the reply of the blog-note exists check: a note already on the home page shows as
 * published. A failed request leaves the home-page row as set before the request.
 */
class ExistsCheckCallback extends ResponseCallback {
    final ShareDialogFragment fragment;

    ExistsCheckCallback(ShareDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(int code, String body) {
        boolean exists;
        try {
            // Read as the discovery replies are: the answer in "data", beside "commonResponse".
            exists = new JSONObject(body).optBoolean("data");
        } catch (JSONException e) {
            exists = false;
        }
        ShareDialogFragment.updatePublishState(fragment, exists);
    }

    @Override
    public void onFailure(int code, String msg) {
    }
}
