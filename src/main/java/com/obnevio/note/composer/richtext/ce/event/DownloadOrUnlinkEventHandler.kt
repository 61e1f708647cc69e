/*
 * Handles either a resource download or the removal of a link between notes, depending on mode.
 * accepts and handle switch on the same mode, so one instance serves one event type, and handle
 * returns silently if the type does not match. In unlink mode the href is parsed as a Uri, and
 * only note links go on. The graph edge between the current note and the linked note is then
 * deleted through GraphNodeHelper, using a GraphEdgeProcessor for the fragment's account.
 */
package com.obnevio.note.composer.richtext.ce.event

import android.net.Uri
import android.text.TextUtils
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.DownloadResourceEvent
import com.evernote.android.ce.event.RemoveBiDirectionalLink
import com.obnevio.supernote.note.SuperNoteFragment
import logging.Logger2
import graph.GraphNodeHelper
import jalnolix.store.GraphEdgeProcessor
import space.NoteAccessHelper

// Mode 0 handles DownloadResourceEvent, any other mode handles RemoveBiDirectionalLink.
class DownloadOrUnlinkEventHandler(val mode: Int) : CeEventHandler {

    override fun accepts(event: CeEvent): Boolean = when (mode) {
        0 -> event is DownloadResourceEvent
        else -> event is RemoveBiDirectionalLink
    }

    override fun handle(event: CeEvent, context: CeEventContext) {
        when (mode) {
            0 -> {
                // If the fragment is not a SuperNoteFragment, the safe cast turns the download
                // call into a no-op.
                if (event !is DownloadResourceEvent) return
                (context.fragment as? SuperNoteFragment)?.downloadResource(event.hash)
            }
            else -> {
                if (event !is RemoveBiDirectionalLink) return
                val uri = Uri.parse(event.href)
                // Links that are not note links are ignored without logging.
                if (!NoteAccessHelper.isNoteLink(uri)) return
                val destNoteId = NoteAccessHelper.getNoteGuid(uri)
                // A null fragment gives a null source id, which the empty check below catches.
                val sourceNoteId = context.fragment?.displayTitle
                // TextUtils.isEmpty treats null and "" alike, so the !! operators below cannot
                // throw.
                if (TextUtils.isEmpty(destNoteId) || TextUtils.isEmpty(sourceNoteId)) {
                    val logger = Logger2.instance
                    if (logger.isLoggable(5, null)) {
                        logger.log(5, null, null, "RemoveBiDirectionalLinkHandlersource note id or dest note id is empty!")
                    }
                    return
                }
                // context.fragment is non-null here, because a null fragment would have produced
                // an empty sourceNoteId above.
                GraphNodeHelper.deleteEdge(sourceNoteId!!, destNoteId!!, GraphEdgeProcessor(context.fragment.account))
            }
        }
    }
}
