/*
 * Casts its argument to Boolean, stores it in the fragment's flagL and calls
 * enableEditableAfterDelay, as BooleanFlagSetter does, but returns null instead of an empty
 * string.
 */
package com.evernote.ui.note;

public final class NullReturningFlagSetter implements kotlin.jvm.functions.Function1 {

    public final CeNoteFragment fragment;

    public NullReturningFlagSetter(CeNoteFragment anotherFragment) {
        fragment = anotherFragment;
    }

    @Override
    public final Object invoke(Object b) {
        fragment.flagL = (Boolean) b;
        fragment.enableEditableAfterDelay();
        return null;
    }
}
