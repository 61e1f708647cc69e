package com.evernote.note.composer.richtext.ce

import android.os.Handler
import callback.ResultCallback

/**
 * Callbacks of JavaScript commands by command id. Replies arrive on the JavaBridge thread and are
 * handed to the callbacks on [handler]'s thread.
 */
class CallbackRegistry<T>(private val handler: Handler) {

    private class Entry<T>(val once: Boolean, val callback: ResultCallback<T>)

    private val entries = HashMap<Int, Entry<T>>()

    /** With [once], the callback is dropped after its first reply. A null callback is not kept. */
    fun add(id: Int, once: Boolean, callback: ResultCallback<T>?) {
        if (callback == null) return
        synchronized(entries) { entries[id] = Entry(once, callback) }
    }

    fun resolve(id: Int, value: T) {
        val entry = synchronized(entries) {
            val entry = entries[id]
            if (entry != null && entry.once) entries.remove(id)
            entry
        } ?: return
        handler.post { entry.callback.accept(value) }
    }

    fun remove(id: Int) {
        synchronized(entries) { entries.remove(id) }
    }
}
