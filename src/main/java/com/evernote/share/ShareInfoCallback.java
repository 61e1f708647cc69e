/*
 * Handles the share-info response. It parses the "result" object into a ShareInfo with Gson and
 * stores it on the fragment. Then it either loads the promotion icon through IconTarget or shares
 * at once when there is no icon URL.
 */
package com.evernote.share;

import android.app.Activity;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.evernote.share.model.ShareInfo;
import com.google.gson.Gson;

import app.download.ResponseCallback;
import app.share.ShareTarget;
import sharing.ShareManager;

import org.json.JSONException;
import org.json.JSONObject;

class ShareInfoCallback extends ResponseCallback {
    /**
     * IconTarget reads all three fields to finish the share after the icon loads.
     */
    final PromotionShareDialogFragment fragment;
    final ShareTarget shareTarget;
    final Activity activity;

    ShareInfoCallback(PromotionShareDialogFragment fragment, ShareTarget shareTarget, Activity activity) {
        this.fragment = fragment;
        this.shareTarget = shareTarget;
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, String rspText) {
        try {
            JSONObject jsonObject = new JSONObject(rspText);
            // The response must be a JSON object with a "result" object; Gson maps that object's
            // fields onto ShareInfo.
            JSONObject resultObject = jsonObject.getJSONObject("result");
            fragment.shareInfo = new Gson().fromJson(resultObject.toString(), ShareInfo.class);
        } catch (JSONException e) {
            // On a parse error shareInfo keeps its earlier value, usually null, and the check
            // below then ends without sharing.
            e.printStackTrace();
        }

        if (fragment.shareInfo == null) {
            return;
        }

        String imgUrl = fragment.shareInfo.promotionShareIcon;

        // A null or empty icon URL skips loading and shares at once; otherwise the share starts in
        // IconTarget, whether the load succeeds or fails.
        if (!TextUtils.isEmpty(imgUrl)) {
            Glide.with(fragment.rootView.getContext())
                    .load(imgUrl)
                    .into(new IconTarget(this));
        } else {
            ShareManager.getInstance().share(activity, shareTarget, fragment.shareInfo);
        }
    }

    @Override
    public void onFailure(int statusCode, String rspText) {

    }
}
