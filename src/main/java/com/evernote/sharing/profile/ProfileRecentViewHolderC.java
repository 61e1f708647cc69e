/*
 * No own behavior; the constructor passes view and view type to the adapter-bound inner
 * superclass.
 */
package com.evernote.sharing.profile;

import android.view.View;

class ProfileRecentViewHolderC extends ProfileStartSharingFragment.ProfileRecentAdapter.RecentContactViewHolder {

    ProfileRecentViewHolderC(ProfileStartSharingFragment.ProfileRecentAdapter adapter, View view, int viewType) {
        adapter.super(view, viewType);
    }
}
