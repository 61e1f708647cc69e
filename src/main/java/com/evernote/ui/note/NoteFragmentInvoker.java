/*
 * Kotlin no-argument callback that passes the held fragment to the static
 * CeNoteFragment.runPendingAction and returns an empty string.
 */
package com.evernote.ui.note;

import kotlin.jvm.functions.Function0;

public final class NoteFragmentInvoker implements Function0 {

    public final CeNoteFragment fragment;

    public NoteFragmentInvoker(CeNoteFragment anotherFragment) {
        fragment = anotherFragment;
    }

    @Override
    public final Object invoke() {
        CeNoteFragment.runPendingAction(fragment);
        return "";
    }
}
