package com.obnevio.profile.join;

/**
 * Told when the user cancels a join dialog (the loading or tips dialog of a join request).
 */
public interface JoinDialogCallback {
    void onJoinCancelled();
}
