/*
 * Handles the offline switch for the shown notebook. Accounts without the offline notebook feature
 * get the switch turned back off and an upsell; other accounts have the notebook's offline flag
 * saved and a toast shown.
 */
package com.evernote.ui;

import android.widget.CompoundButton;

import com.evernote.util.Features;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import com.obnevio.eldaren.R;

class NoteListOfflineToggleListener implements CompoundButton.OnCheckedChangeListener {
    final NoteListFragment noteListFragment;

    NoteListOfflineToggleListener(NoteListFragment noteListFragment) {
        this.noteListFragment = noteListFragment;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        String notebookGuid = this.noteListFragment.getNotebookGuid();
        // The feature check runs on every change, before any state is written.
        if (!ServiceLocator.features().isFeatureAvailableForAccount(Features.Feature.OFFLINE_NOTEBOOK, this.noteListFragment.getAccount())) {
            if (isChecked) {
                // Turning the switch back on would fire this listener again, so it is reset
                // through setCheckedDontNotify.
                this.noteListFragment.getOfflineSwitch().setCheckedDontNotify(false);
                // Request code 2131 is passed with the fragment and notebook guid so the upsell
                // can report back to this fragment.
                this.noteListFragment.getAccount().getProviderCache().showOfflineUpsell(this.noteListFragment.mActivity, this.noteListFragment, 2131, NoteListFragment.LOG7, notebookGuid);
                return;
            }
            // Turning the switch off without the feature changes nothing.
            return;
        }
        // The linked-notebook flag is passed along so the right notebook record is updated.
        this.noteListFragment.getAccount().getProviderCache().setNotebookOffline(notebookGuid, this.noteListFragment.isLinkedNotebook(), isChecked);
        ToastUtils.showText(this.noteListFragment.mActivity.getString(isChecked ? R.string.notebook_available_offline : R.string.notebook_unavailable_offline), 1);
    }
}
