/*
 * Runnable that shows the free-trial interstitial in the note list when the experiment asks for it
 * before the first-launch flow.
 */
package com.evernote.ui;

import android.content.Intent;

import com.evernote.Pref;
import com.evernote.client.gtm.tests.FreeTrialPlacementWithBasicExperiment;
import com.evernote.messages.InterstitialActivity;
import com.evernote.messages.freetrial.FreeTrialInterstitialActivity;

class NoteListFreeTrialTask implements Runnable {
    final NoteListFragment noteListFragment;

    NoteListFreeTrialTask(NoteListFragment noteListFragment) {
        this.noteListFragment = noteListFragment;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (FreeTrialPlacementWithBasicExperiment.showFreeTrialBeforeFle()) {
            // The preference is set before the launch, so the trial counts as shown even if the
            // activity never appears.
            Pref.FREE_TRIAL_SHOWN_BEFORE_FLE.set(Boolean.TRUE);
            NoteListFragment noteListFragment = this.noteListFragment;
            boolean z = NoteListFragment.featureEnabled;
            // The context string marks the modal placement, and both extra arguments are null.
            Intent intent = InterstitialActivity.createIntent(noteListFragment.mActivity, FreeTrialInterstitialActivity.class, "ctxt_free_trial_modal", null, null);
            ((EvernoteFragmentActivity) noteListFragment.mActivity).startActivity(intent);
        }
    }
}
