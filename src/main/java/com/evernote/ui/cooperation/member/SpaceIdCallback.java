/*
 * Stores the first result of the space-id lookup started in the fragment's onCreateView into its
 * spaceId; on error nothing is set, so spaceId stays null.
 */
package com.evernote.ui.cooperation.member;

import com.obnevio.retrofit.error.RequestError.ApiError;
import network.RequestCallback;

class SpaceIdCallback implements RequestCallback {
    final CooperationSpaceStartSharingFragment fragment;

    SpaceIdCallback(CooperationSpaceStartSharingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object... objects) {
        fragment.spaceId = (String) objects[0];
    }

    @Override
    public void onError(ApiError apiError) {

    }
}
