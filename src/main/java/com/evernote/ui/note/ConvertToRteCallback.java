package com.evernote.ui.note;

import logging.TaggedLogger;

public final class ConvertToRteCallback implements CeNoteFragment.ConvertListener {
    public final CeNoteFragment fragment;

    @Override
    public final void onConvert() {
        CeNoteFragment ceNoteFragment = this.fragment;
        TaggedLogger taggedLogger = CeNoteFragment.LOG;
        // The switch to the rich text editor always runs on the UI thread, whichever thread calls
        // onConvert.
        ceNoteFragment.mActivity.runOnUiThread(() -> CeNoteFragment.switchToRte(ceNoteFragment, "Convert note to rte.", true, true));
    }

    public ConvertToRteCallback(CeNoteFragment ceNoteFragment) {
        this.fragment = ceNoteFragment;
    }
}
