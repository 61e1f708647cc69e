/*
 * Copies SingleNoteFragment's four @State fields (mIsLinked and the note, notebook and
 * linked-notebook guids) into a Bundle and back, under keys equal to the field names. The
 * fragment's onSaveInstanceState calls save through StateSaver, and its onCreate calls restore.
 * Each key string must stay the same in save and restore for that field to round-trip.
 */
package com.evernote.ui.note;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class SingleNoteFragment$$StateSaver<T extends com.evernote.ui.note.SingleNoteFragment> extends Injector.Object<T> {
    /**
     * No entries are added here; all four fields go through the helper's plain boolean and String
     * calls.
     */
    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
    private static final InjectionHelper HELPER = new InjectionHelper("com.evernote.ui.note.SingleNoteFragment$$StateSaver", BUNDLERS);

    @Override
    public void restore(T clazz, Bundle savedInstanceState) {
        clazz.mIsLinked = HELPER.getBoolean(savedInstanceState, "mIsLinked");
        clazz.mNoteGuid = HELPER.getString(savedInstanceState, "mNoteGuid");
        clazz.mNotebookGuid = HELPER.getString(savedInstanceState, "mNotebookGuid");
        clazz.mLinkedNotebookGuid = HELPER.getString(savedInstanceState, "mLinkedNotebookGuid");
    }

    @Override
    public void save(T clazz, Bundle outState) {
        HELPER.putBoolean(outState, "mIsLinked", clazz.mIsLinked);
        HELPER.putString(outState, "mNoteGuid", clazz.mNoteGuid);
        HELPER.putString(outState, "mNotebookGuid", clazz.mNotebookGuid);
        HELPER.putString(outState, "mLinkedNotebookGuid", clazz.mLinkedNotebookGuid);
    }
}
