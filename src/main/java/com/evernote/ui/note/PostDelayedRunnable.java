/*
 * Last step of the editable chain: reads the two strings held by EditableRunnable and hands them
 * to the fragment's handleEditorReady.
 */
package com.evernote.ui.note;

class PostDelayedRunnable implements Runnable {
    final EditableCallback editableCallback;

    PostDelayedRunnable(EditableCallback callback) {
        this.editableCallback = callback;
    }

    @Override
    public void run() {
        EditableRunnable editable = editableCallback.editableRunnable;
        editable.noteFragment.handleEditorReady(editable.first, editable.second);
    }
}
