/*
 * Loads audio waveform data for an attachment. The fragment's displayTitle serves as the note guid
 * for a resource query by hash and reference. The first resource returned goes to audioDataManager
 * together with the requested count.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.GetAudioWaveDataEvent
import logging.Logger2

/**
 * 获取音频波形数据
 */
class GetAudioWaveDataEventHandler : CeEventHandler {
    override fun accepts(event: CeEvent): Boolean = event is GetAudioWaveDataEvent

    override fun handle(event: CeEvent, context: CeEventContext) {
        if (event !is GetAudioWaveDataEvent) return

        val noteGuid = context.fragment?.displayTitle
        // A null fragment or title gets logged and stops handling before any query.
        if (noteGuid == null) {
            val logger = Logger2.instance
            if (logger.isLoggable(5, null)) {
                logger.log(5, null, null, "note guid is null.")
            }
            return
        }

        // Results arrive in the lambda, and a null ceHost means no query runs at all.
        context.ceHost?.queryResources(noteGuid, event.hash, event.reference, true) { resources ->
            val attachment = resources.firstOrNull()
            // An empty result only logs, with no retry, so the waveform stays unloaded until
            // another event arrives.
            if (attachment == null) {
                val logger = Logger2.instance
                if (logger.isLoggable(5, null)) {
                    logger.log(5, null, null, "attachment is not loaded yet.")
                }
                return@queryResources
            }
            context.audioDataManager.loadWaveData(event.count, attachment)
        }
    }
}
