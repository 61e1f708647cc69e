/*
 * Handles a tap on the share-setting control. It logs an analytics event whose category depends on
 * whether the fragment is a cooperation-space fragment. It then passes the stored enabled flag to
 * the fragment's notifyActivityPermission.
 */
package com.evernote.sharing.profile;

import android.view.View;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.cooperation.member.CooperationSpaceStartSharingFragment;

class ShareSettingClickListener implements View.OnClickListener {

    final ProfileStartSharingFragment fragment;
    /**
     * Set once when the listener is built, so every click forwards the same value.
     */
    final boolean enabled;

    ShareSettingClickListener(ProfileStartSharingFragment profileShareFragment, boolean enabled) {
        this.fragment = profileShareFragment;
        this.enabled = enabled;
    }

    @Override
    public void onClick(View view) {
        if (fragment instanceof CooperationSpaceStartSharingFragment) {
            Tracker.trackEvent("SPACE", "Add_Members_page", "Click_Share_Setting", null);
        } else {
            Tracker.trackEvent("SHARING_NOTE", "Add_Members_page", "Click_Share_Seting", null);
        }
        this.fragment.notifyActivityPermission(this.enabled);
    }
}
