/*
 * No own behavior; the constructor forwards the view and position to the adapter-bound inner
 * superclass.
 */
package com.evernote.sharing.profile;

import android.view.View;

class ProfileSharedViewHolderC extends ProfileSharingListFragment.ProfileSharedAdapter.SharedViewHolder {
    ProfileSharedViewHolderC(ProfileSharingListFragment.ProfileSharedAdapter adapter, View v, int position) {
        adapter.super(v, position);
    }
}
