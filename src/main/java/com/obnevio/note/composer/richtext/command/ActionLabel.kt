/*
 * Parses a JSON reply into CopyInfo and puts its plain and HTML text on the system clipboard under
 * the given label.
 */
package com.obnevio.note.composer.richtext.command

import android.content.ClipData
import com.evernote.Evernote
import com.evernote.note.composer.richtext.CopyInfo
import com.evernote.util.SystemServices
import com.google.gson.Gson
import com.google.gson.internal.Primitives
import callback.ResultCallback

internal class ActionLabel<T>(private val label: String) : ResultCallback<String?> {

    override fun accept(value: String?) {
        try {
            // A null value makes the !! throw and malformed JSON fails here too; the catch
            // swallows both, so the clipboard is left unchanged.
            val info = Gson().fromJson<CopyInfo>(value!!, CopyInfo::class.java)
            val converted = Primitives.wrap(CopyInfo::class.java).cast(info)
            val data = ClipData.newHtmlText(label, converted.plain, converted.html)
            SystemServices.getClipboardManager(Evernote.getAppContext()).primaryClip = data
        } catch (throwable: Throwable) {
            // copying to the clipboard is best effort; failures are ignored
        }
    }

}
