package com.evernote.android.ce.event

import android.net.Uri
import com.google.gson.Gson
import javax.inject.Inject

/**
 * Reads the link out of an event the page sends to open one: the "url" of its JSON payload.
 */
open class CeOpenLinkParser @Inject constructor() {

    private val gson = Gson()

    private class OpenLink(val url: String? = null)

    /** The link [payload] names; null when it names none. A missing payload names none. */
    fun parse(payload: String?): Uri? =
            gson.fromJson(payload ?: "{}", OpenLink::class.java).url?.let { Uri.parse(it) }
}
