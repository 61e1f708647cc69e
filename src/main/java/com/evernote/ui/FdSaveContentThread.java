/*
 * A thread whose only work is posting to the new-note fragment's handler. The posted task sets the
 * note content to a string resource and records a tracking event. It then posts a second task that
 * opens the activity's options menu.
 */
package com.evernote.ui;

import com.evernote.client.tracker.Tracker;
import com.obnevio.eldaren.R;

class FdSaveContentThread extends Thread {


    final NewNoteFragment fragment;

    FdSaveContentThread(NewNoteFragment newNoteFragment) {
        fragment = newNoteFragment;
    }


    @Override
    public void run() {
        // The work runs on the handler's thread, not on this thread.
        fragment.mHandler.post(new Runnable() {
            @Override
            public void run() {
                final String saveStr = fragment.getAppContext().getString(R.string.fd_save_txt);
                try {
                    // A failure here is only logged. The tracking event and the menu step still
                    // run.
                    fragment.setRichTextContent(saveStr);
                } catch (Exception e) {
                    NewNoteFragment.LOG.errorWithThrowable("Unable to set note content", e);
                }
                Tracker.trackEventWithValue("internal_android_show",
                                            fragment.getGAName2(),
                                            "/FDSaveNContinue",
                                            0L);
                // Posted rather than called directly, so it runs after messages already queued on
                // the handler. mActivity must be an EvernoteFragmentActivity, or the cast throws.
                fragment.mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        ((EvernoteFragmentActivity) fragment.mActivity).openOptionsMenu();
                    }
                });
            }
        });
    }
}
