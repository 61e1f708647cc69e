/*
 * Saves and restores four NewNoteFragment fields to and from a Bundle, after the parent
 * SingleNoteFragment saver has handled its own fields.
 */
package com.evernote.ui

import android.os.Bundle
import com.evernote.android.state.Bundler
import com.evernote.android.state.InjectionHelper
import com.evernote.ui.note.`SingleNoteFragment$$StateSaver`
import java.util.HashMap

class `NewNoteFragment$$StateSaver`<T : NewNoteFragment<*>> : `SingleNoteFragment$$StateSaver`<T>() {

    companion object {
        private val BUNDLERS = HashMap<String, Bundler<*>>()
        private val HELPER = InjectionHelper("com.evernote.ui.NewNoteFragment\$\$StateSaver", BUNDLERS)
    }

    /**
     * Each key must be the same string here and in restore; if they differ, the value is lost when
     * the state is restored.
     */
    override fun save(`object`: T, outState: Bundle) {
        super.save(`object`, outState)
        HELPER.putBoolean(outState, "mErrorCloseApp", `object`.mErrorCloseApp)
        HELPER.putBoolean(outState, "mIsSingle", `object`.mIsSingle)
        HELPER.putBoolean(outState, "mUseDefaultBusinessCardNotebook", `object`.mUseDefaultBusinessCardNotebook)
        HELPER.putString(outState, "mSaveGuidOnSuccess", `object`.mSaveGuidOnSuccess)
    }

    /**
     * super.restore runs first, as in save, so the parent's fields are set before these four.
     */
    override fun restore(target: T, savedState: Bundle) {
        super.restore(target, savedState)
        target.mErrorCloseApp = HELPER.getBoolean(savedState, "mErrorCloseApp")
        target.mIsSingle = HELPER.getBoolean(savedState, "mIsSingle")
        target.mUseDefaultBusinessCardNotebook = HELPER.getBoolean(savedState, "mUseDefaultBusinessCardNotebook")
        // mSaveGuidOnSuccess is the only string field and uses the string calls; the three flags
        // use the boolean calls.
        target.mSaveGuidOnSuccess = HELPER.getString(savedState, "mSaveGuidOnSuccess")
    }
}
