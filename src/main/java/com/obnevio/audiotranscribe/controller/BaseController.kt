package com.obnevio.audiotranscribe.controller

import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.note.composer.richtext.RichTextComposer
import com.evernote.ui.NewNoteFragment
import tips.RealTimeSession

/**
 * Base of the controller that transcribes a recording of a note: the note screen it works in, the
 * view that shows the session's status, and the microphone check before a start.
 */
abstract class BaseController(open val fragment: NewNoteFragment<RichTextComposer<*>>) {

    /** Shows the session's status on the note screen; set by the subclass. */
    var statusView: RealTimeSession? = null

    /** True when the microphone may be used; otherwise asks the user for it and returns false. */
    protected fun canStart(): Boolean {
        if (PermissionManager.getInstance().hasPermission(Permission.MICROPHONE)) {
            return true
        }
        PermissionManager.getInstance().requestPermission(Permission.MICROPHONE, fragment.requireActivity())
        return false
    }

    abstract fun startTranscribe(vararg objects: Any?)

    abstract fun stopTranscribe(vararg objects: Any?)

    abstract fun cancelTranscription()

    abstract fun handleStatusCode(vararg objects: Any?)
}
