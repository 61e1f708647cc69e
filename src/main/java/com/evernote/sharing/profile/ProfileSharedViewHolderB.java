/*
 * A plain SharedViewHolder subclass; the position argument goes to the superclass as its second
 * parameter.
 */
package com.evernote.sharing.profile;

import android.view.View;

class ProfileSharedViewHolderB extends ProfileSharingListFragment.ProfileSharedAdapter.SharedViewHolder {
    ProfileSharedViewHolderB(ProfileSharingListFragment.ProfileSharedAdapter adapter, View v, int position) {
        adapter.super(v, position);
    }
}
