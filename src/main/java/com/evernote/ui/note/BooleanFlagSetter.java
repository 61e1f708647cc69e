/*
 * Kotlin one-argument callback that casts its argument to Boolean, stores it in the fragment's
 * flagL, calls enableEditableAfterDelay and returns an empty string.
 */
package com.evernote.ui.note;

public final class BooleanFlagSetter implements kotlin.jvm.functions.Function1 {

    public final CeNoteFragment fragment;

    public BooleanFlagSetter(CeNoteFragment anotherFragment) {
        fragment = anotherFragment;
    }

    @Override
    public final Object invoke(Object b) {
        fragment.flagL = (Boolean) b;
        fragment.enableEditableAfterDelay();
        return "";
    }
}
