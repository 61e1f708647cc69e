/*
 * Receives a share-link result for one fragment and target and posts the handling to the UI thread
 * of the fragment's activity. Success goes to ShareLinkSuccessRunnable and errors go to
 * ShareLinkFailureRunnable; both read the fragment and target from this object.
 */
package com.evernote.ui.cooperation.member;

import app.share.ShareTarget;
import com.obnevio.retrofit.error.RequestError.ApiError;
import network.RequestCallback;

class LinkFetchCallback implements RequestCallback {

    final CooperationSpaceStartSharingFragment fragment;
    final ShareTarget target;

    LinkFetchCallback(CooperationSpaceStartSharingFragment f, ShareTarget shareTarget) {
        this.fragment = f;
        this.target = shareTarget;
    }

    @Override
    public void onSuccess(Object... objects) {
        fragment.mActivity.runOnUiThread(new ShareLinkSuccessRunnable(this, objects));
    }

    @Override
    public void onError(ApiError apiError) {
        fragment.mActivity.runOnUiThread(new ShareLinkFailureRunnable(this));
    }
}
