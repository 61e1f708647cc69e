/*
 * Decides whether the note in the hosting fragment may be transcribed, for subclasses to call
 * before starting a request. A rejected caller's reason string goes to the view that a subclass
 * assigns.
 */
package com.obnevio.audiotranscribe.controller

import com.evernote.ui.EvernoteFragment
import com.evernote.ui.NewNoteFragment
import com.obnevio.eldaren.R
import app.dispatch.PlaybackActions
import sharing.ShareRole

abstract class BaseTranscribeController(open val fragment: EvernoteFragment) {

    protected var view: PlaybackActions? = null

    /**
     * Returns false with no message when the fragment is not a NewNoteFragment, is detached or has
     * no header. The view is null until a subclass sets it, and while it is null, rejection
     * messages are dropped.
     */
    protected open fun canTranscribe(): Boolean {
        (fragment as? NewNoteFragment<*>)?.let { frag ->
            if (!frag.isDetached && frag.mNoteHeaderView != null) {
                // On a co-space note, velviTraRole must equal the owner role; otherwise the header
                // must report isSharedByCurrentUser.
                if (frag.isCoEditingNote()) {
                    if (frag.velviTraRole == ShareRole.OWNER.role) return true

                    view?.renameFile(fragment.getString(R.string.only_owner_of_space_can_transcribe))

                } else {
                    if (frag.mNoteHeaderView!!.isSharedByCurrentUser) {
                        return true
                    }
                    view?.renameFile(fragment.getString(R.string.only_owner_of_note_can_transcribe))
                }
            }
        }
        return false
    }
}
