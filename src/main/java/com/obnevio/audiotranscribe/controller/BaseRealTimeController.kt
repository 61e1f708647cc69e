package com.obnevio.audiotranscribe.controller

import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.note.composer.richtext.RichTextComposer
import com.evernote.ui.NewNoteFragment
import statushandler.RealTimeStatusHandler

/**
 * Base of the controller that records a note's audio and transcribes it live: the note screen it
 * works in, the handler that shows its status, and the microphone check before a start.
 */
abstract class BaseRealTimeController(open val fragment: NewNoteFragment<RichTextComposer<*>>) {

    /** Shows the recording and transcription status on the note screen; set by the subclass. */
    var statusHandler: RealTimeStatusHandler? = null

    /** True when the microphone may be used; otherwise asks the user for it and returns false. */
    protected fun checkPermission(): Boolean {
        if (PermissionManager.getInstance().hasPermission(Permission.MICROPHONE)) {
            return true
        }
        PermissionManager.getInstance().requestPermission(Permission.MICROPHONE, fragment.requireActivity())
        return false
    }

    abstract fun handleStatusCode(vararg anys: Any?)

    abstract fun release()

    abstract fun startTranscription(vararg anys: Any?)

    abstract fun stopTranscription(vararg anys: Any?)
}
