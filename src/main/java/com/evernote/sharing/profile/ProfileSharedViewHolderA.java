/*
 * Adds nothing to SharedViewHolder; adapter.super binds the inner holder to the given adapter
 * instance.
 */
package com.evernote.sharing.profile;

import android.view.View;

class ProfileSharedViewHolderA extends ProfileSharingListFragment.ProfileSharedAdapter.SharedViewHolder {
    ProfileSharedViewHolderA(ProfileSharingListFragment.ProfileSharedAdapter adapter, View v, int position) {
        adapter.super(v, position);
    }
}
