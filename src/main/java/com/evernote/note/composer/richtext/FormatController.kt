package com.evernote.note.composer.richtext

/**
 * Keeps the formatting state at the composer's selection and tells its listener, with the state
 * before and after, each time it changes.
 */
class FormatController {

    /** The formats on at the selection, by the editor's command names (bold, italic...). */
    data class State(val activeFormats: Set<String> = emptySet())

    /** Told each change of the formatting state. */
    fun interface Listener {
        fun onFormatStateChanged(oldState: State?, newState: State?)
    }

    var listener: Listener? = null

    var state: State? = null
        private set

    /** Takes the state the editor reports; the listener hears it only when it differs from the last one. */
    fun update(newState: State?) {
        val oldState = state
        if (oldState != newState) {
            state = newState
            listener?.onFormatStateChanged(oldState, newState)
        }
    }
}
