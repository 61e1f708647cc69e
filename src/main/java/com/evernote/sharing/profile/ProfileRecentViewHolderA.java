/*
 * Adds nothing to RecentContactViewHolder; adapter.super binds the inner-class holder to this
 * adapter instance.
 */
package com.evernote.sharing.profile;

import android.view.View;

class ProfileRecentViewHolderA extends ProfileStartSharingFragment.ProfileRecentAdapter.RecentContactViewHolder {

    ProfileRecentViewHolderA(ProfileStartSharingFragment.ProfileRecentAdapter adapter, View view, int viewType) {
        adapter.super(view, viewType);
    }
}
