/*
 * Captures the arguments for a note duplication. When run, it posts a PostSaveRunnable to the
 * fragment's handler, which passes them in the same order to duplicateNote.
 */
package com.evernote.ui.note;

class DelayedSaveRunnable implements Runnable {
    final CeNoteFragment noteFragment;
    final String first;
    final boolean flag;
    final String second;
    final String third;
    final String fourth;

    DelayedSaveRunnable(CeNoteFragment fragment, String first, boolean flag, String second, String third, String fourth) {
        this.noteFragment = fragment;
        this.first = first;
        this.flag = flag;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public void run() {
        noteFragment.mHandler.post(new PostSaveRunnable(this));
    }
}
