/*
 * Saves and restores the @State fields of QuickSendFragment, or of a subclass through T, to and
 * from a Bundle so the fragment's settings survive being recreated. save writes each field under a
 * key equal to its field name, and restore reads those same keys back. The two key lists must stay
 * in step: a key written under one name and read under another comes back as the helper's default.
 * The fields are assigned directly, so they must stay visible to this package.
 */
package com.evernote.note.composer;

import android.os.Bundle;

import com.evernote.android.state.Bundler;
import com.evernote.android.state.InjectionHelper;
import com.evernote.android.state.Injector;

import java.util.HashMap;

public class QuickSendFragment$$StateSaver<T extends com.evernote.note.composer.QuickSendFragment> extends Injector.Object<T> {
    /**
     * Nothing in this class adds to this map; it is only handed to HELPER, which is created with
     * this class's name.
     */
    private static final HashMap<String, Bundler<?>> BUNDLERS = new HashMap<String, Bundler<?>>();
    private static final InjectionHelper HELPER = new InjectionHelper("com.evernote.note.composer.QuickSendFragment$$StateSaver", BUNDLERS);

    @Override
    public void restore(T clazz, Bundle savedInstanceState) {
        // Must mirror save key for key and type for type, so each field gets back exactly the
        // value that was written.
        clazz.mResultPosted = HELPER.getBoolean(savedInstanceState, "mResultPosted");
        clazz.mShowTags = HELPER.getBoolean(savedInstanceState, "mShowTags");
        clazz.mShowShareText = HELPER.getBoolean(savedInstanceState, "mShowShareText");
        clazz.mKeyBoxesChecked = HELPER.getBoolean(savedInstanceState, "mKeyBoxesChecked");
        // The value is returned as a Parcelable and cast back; it was written through
        // NotebookInfo's own Parcelable form, so the cast matches what save stored.
        clazz.mNotebookInfo = (QuickSendFragment.NotebookInfo) HELPER.getParcelable(savedInstanceState, "mNotebookInfo");
        clazz.mToastWithNotebookNameId = HELPER.getInt(savedInstanceState, "mToastWithNotebookNameId");
        clazz.mEducationMessage = HELPER.getString(savedInstanceState, "mEducationMessage");
        clazz.mToastUnchecked = HELPER.getString(savedInstanceState, "mToastUnchecked");
        clazz.mInitialNotebookGuid = HELPER.getString(savedInstanceState, "mInitialNotebookGuid");
        clazz.mEducationTitle = HELPER.getString(savedInstanceState, "mEducationTitle");
        clazz.mToastChecked = HELPER.getString(savedInstanceState, "mToastChecked");
        clazz.mCheckBoxText = HELPER.getString(savedInstanceState, "mCheckBoxText");
        clazz.mTags = HELPER.getStringArrayList(savedInstanceState, "mTags");
    }

    @Override
    public void save(T clazz, Bundle outState) {
        // Writes every value that restore reads; mNotebookInfo is stored in its Parcelable form,
        // and the other fields use the matching Bundle types.
        HELPER.putBoolean(outState, "mResultPosted", clazz.mResultPosted);
        HELPER.putBoolean(outState, "mShowTags", clazz.mShowTags);
        HELPER.putBoolean(outState, "mShowShareText", clazz.mShowShareText);
        HELPER.putBoolean(outState, "mKeyBoxesChecked", clazz.mKeyBoxesChecked);
        HELPER.putParcelable(outState, "mNotebookInfo", clazz.mNotebookInfo);
        HELPER.putInt(outState, "mToastWithNotebookNameId", clazz.mToastWithNotebookNameId);
        HELPER.putString(outState, "mEducationMessage", clazz.mEducationMessage);
        HELPER.putString(outState, "mToastUnchecked", clazz.mToastUnchecked);
        HELPER.putString(outState, "mInitialNotebookGuid", clazz.mInitialNotebookGuid);
        HELPER.putString(outState, "mEducationTitle", clazz.mEducationTitle);
        HELPER.putString(outState, "mToastChecked", clazz.mToastChecked);
        HELPER.putString(outState, "mCheckBoxText", clazz.mCheckBoxText);
        HELPER.putStringArrayList(outState, "mTags", clazz.mTags);
    }
}
