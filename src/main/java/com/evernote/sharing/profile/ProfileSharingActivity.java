package com.evernote.sharing.profile;

import android.content.Intent;
import android.os.Bundle;

import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.cooperation.member.CooperationSpaceStartSharingFragment;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;

import app.share.ShareTarget;

/**
 * Screen that shares a note (or adds members to a cooperation space) with people: hosts
 * {@link ProfileStartSharingFragment}, given the intent's extras as its arguments. The share-link
 * settings the fragment reports come back to the caller as the activity result.
 */
public class ProfileSharingActivity extends EvernoteFragmentActivity {

    private final Intent resultData = new Intent();

    @Override
    public EvernoteFragment createFragment() {
        // A space id (or the space flag) selects the cooperation-space flavour; it can also find
        // the space from the attachment guid itself.
        boolean space = getIntent().hasExtra("EXTRA_SPACE_ID") || getIntent().getBooleanExtra("EXTRA_IS_SPACE", false);
        ProfileStartSharingFragment fragment = space ? new CooperationSpaceStartSharingFragment()
                : new ProfileStartSharingFragment();
        Bundle args = getIntent().getExtras();
        fragment.setArguments(args != null ? new Bundle(args) : new Bundle());
        return fragment;
    }

    @Override
    public void onBackPressed() {
        EvernoteFragment fragment = getMainFragment();
        if (fragment instanceof ProfileBaseFragment) {
            ((ProfileBaseFragment) fragment).handleBack();
        } else {
            super.onBackPressed();
        }
    }

    /** A share to a social channel went through (reported by the channel's share handler). */
    public void onShareSuccess(ShareTarget target) {
        ToastUtils.showLong(R.string.profile_share_success);
    }

    /** Whether the share link reaches only the invited people (cooperation space). */
    public void setOnlyInvited(boolean onlyInvited) {
        resultData.putExtra("EXTRA_ONLY_INVITED", onlyInvited);
        setResult(RESULT_OK, resultData);
    }

    /** The link permission picked on the sharing screen. */
    public void updateSharingPermission(boolean hasGuestRecipient, boolean onlyInvited, int editPrivilege) {
        resultData.putExtra("EXTRA_HAS_GUEST_RECIPIENT", hasGuestRecipient);
        resultData.putExtra("EXTRA_ONLY_INVITED", onlyInvited);
        resultData.putExtra("EXTRA_EDIT_PRIVILEGE", editPrivilege);
        setResult(RESULT_OK, resultData);
    }
}
