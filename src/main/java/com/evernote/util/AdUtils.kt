package com.evernote.util

import com.evernote.messages.MessageManager

/**
 * The app's promotion space: the message cards shown beside the notes.
 */
object AdUtils {

    /** After an action that can change which card fits, the card space shows its current cards again. */
    @JvmStatic
    fun requestAdSpace() {
        MessageManager.getInstance().refresh()
    }
}
