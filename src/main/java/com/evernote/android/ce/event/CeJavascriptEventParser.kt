package com.evernote.android.ce.event

import com.google.gson.Gson
import javax.inject.Inject

/**
 * Turns the messages the app sends back to the editor page (answers to its dialogs, app payloads)
 * into the JSON text the page reads.
 */
open class CeJavascriptEventParser @Inject constructor() {

    private val gson = Gson()

    /** The JSON of [message]; a string becomes a JSON string literal. */
    fun toMessage(message: Any): String = gson.toJson(message)
}
