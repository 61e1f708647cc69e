/*
 * A plain RecentContactViewHolder subclass; adapter.super ties the inner holder to the given
 * adapter.
 */
package com.evernote.sharing.profile;

import android.view.View;

class ProfileRecentViewHolderB extends ProfileStartSharingFragment.ProfileRecentAdapter.RecentContactViewHolder {

    ProfileRecentViewHolderB(ProfileStartSharingFragment.ProfileRecentAdapter adapter, View view, int viewType) {
        adapter.super(view, viewType);
    }
}
