package com.evernote.ui.note;

import logging.TaggedLogger;

public final class ConvertToRteCallback implements CeNoteFragment.Callback {
    public final CeNoteFragment fragment;

    @Override
    public final void onComplete() {
        CeNoteFragment ceNoteFragment = this.fragment;
        TaggedLogger taggedLogger = CeNoteFragment.LOG;
        // The switch to the rich text editor always runs on the UI thread, whichever thread calls
        // onComplete.
        ceNoteFragment.mActivity.runOnUiThread(() -> {
            // What startRteConversion does (it is protected in another package, so out of reach here).
            CeNoteFragment.LOG.info("startRteConversion: Convert note to rte.");
            ceNoteFragment.convertToRte(true, true);
        });
    }

    public ConvertToRteCallback(CeNoteFragment ceNoteFragment) {
        this.fragment = ceNoteFragment;
    }
}
