/*
 * Keeps a note's banner in line with the server. It fetches the note's update sequence number
 * remotely, compares it with the local one, and shows the banner only while the remote number is
 * higher. Any failure, including a failed fetch or a null result, is caught and logged, and the
 * banner stays as it was.
 */
package com.evernote.ui;

import remote.NoteFetcher;
import tiers.ConflictInfo;

class LowMemoryCheckRunnable implements Runnable {

    final NewNoteFragment fragment;

    LowMemoryCheckRunnable(NewNoteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        try {
            final ConflictInfo conflictInfo = NoteFetcher.getInstance().fetchNote(this.fragment.getAccount(), this.fragment.getTitle());
            int currentUsn = this.fragment.getAccount().noteHelper().getUpdateSequenceNum(this.fragment.getTitle(), this.fragment.mIsLinked);
            NewNoteFragment.LOG.debugWithThrowable("checkLowMemoryState:  " +
                    " ============= edamNote.getUpdateSequenceNum() > currentUsn  = " + (conflictInfo.getUpdateSequenceNum() > currentUsn), null);
            final boolean hasBanner = this.fragment.hasVisibleBanner();
            // Work happens only on a mismatch, so !hasBanner is the wanted state. For example,
            // remote 12 and local 10 with no banner gives true != false, so the banner is shown.
            // The view change is posted to the UI thread.
            if (hasBanner != conflictInfo.getUpdateSequenceNum() > currentUsn) {
                ((EvernoteFragmentActivity) this.fragment.mActivity).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LowMemoryCheckRunnable.this.fragment.setBannerVisible(!hasBanner);
                    }
                });

            }
        } catch (Throwable e) {
            NewNoteFragment.LOG.errorWithThrowable("checkLowMemoryState: fail", e);
        }
    }
}
