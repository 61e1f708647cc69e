/*
 * Handles a tap on the add control in a recent-contacts row. It first logs an analytics event,
 * tagged as a space or a note share by the type of the adapter's fragment. It then marks the row's
 * holder as selected, reports the row action with its position, and refreshes the toolbar.
 */
package com.evernote.sharing.profile;

import android.view.View;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.cooperation.member.CooperationSpaceStartSharingFragment;

class AddMemberClickListener implements View.OnClickListener {

    final ProfileStartSharingFragment.ProfileRecentAdapter adapter;
    final ProfileBaseViewHolder holder;
    final int position;

    AddMemberClickListener(ProfileStartSharingFragment.ProfileRecentAdapter profileRecentAdapter, ProfileBaseViewHolder profileBaseViewHolder, int position) {
        this.adapter = profileRecentAdapter;
        this.holder = profileBaseViewHolder;
        this.position = position;
    }

    @Override
    public void onClick(View view) {

        if (adapter.fragment instanceof CooperationSpaceStartSharingFragment) {
            Tracker.trackEvent("SPACE", "Add_Members_page", "Click_Add", null);
        } else {
            Tracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Click_Add", null);
        }
        // These three fragment calls run in a fixed order: select, then report the row, and last
        // refresh the toolbar after both.
        adapter.fragment.updateSelection(holder, true);
        adapter.fragment.onRecentRowAction(position, holder);
        adapter.fragment.refreshToolbar();
    }
}
