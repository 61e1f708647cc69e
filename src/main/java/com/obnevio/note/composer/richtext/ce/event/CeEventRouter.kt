/*
 * Dispatches each event from the CE editor to one handler and remembers which handler took each
 * message id. The first event with a given id scans the handler list in order and stops at the
 * first handler whose accepts returns true. Later events with that id skip accepts and go straight
 * to the cached handler. All handlers share the single CeEventContext given to the router.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.messageId
import logging.Logger2
import java.util.LinkedHashMap

class CeEventRouter(val context: CeEventContext) {
    /**
     * Order matters here, because the scan stops at the first accepting handler: an earlier
     * handler that accepts an event type hides any later one. For the handlers shown, the number
     * argument picks which of their event types they accept.
     */
    private val handlers = arrayListOf(
        LanguageMenuActivateHideHandler(1),
        ContentChangedCeEventHandler(),
        SetupDoneCeEventHandler(),
        FormDialogOrBlockMenuEventHandler(0),
        FormDialogResponseOrTaskNameEventHandler(0),
        MindMapBlockMenuEventHandler(),
        ActionNotificationEventHandler(),
        ConvertRteAndMindMapEventHandler(1),
        MindMappingAnalyticsHandler(),
        CommonEventHandler, GetAudioWaveDataEventHandler(),
        BookmarkLinkSuperNoteEventHandler(2),
        CutAndOpenTaskEventHandler(1),
        ConfirmAlertOrOptionsPopupEventHandler(1),
        LanguageMenuActivateHideHandler(2),
        EditTableColumnTitleEventHandler(), 
        LanguageMenuActivateHideHandler(0),
        CopyAndAttachmentEventHandler(1),
        BookmarkLinkSuperNoteEventHandler(1),
        FetchStateOrSelectTimeEventHandler(1),
        FormDialogResponseOrTaskNameEventHandler(1),
        ConfirmAlertOrOptionsPopupEventHandler(0),
        CreateTaskAndSuperTemplateEventHandler(0),
        CreateTaskAndSuperTemplateEventHandler(1),
        FormDialogOrBlockMenuEventHandler(1),
        SuperNoteFragmentEventHandler(2),
        SuperNoteFragmentEventHandler(1),
        ApplyRteVideoAudioEventHandler(2),
        ApplyRteVideoAudioEventHandler(1),
        AwarenessLatexPaywallEventHandler(2),
        BookmarkLinkSuperNoteEventHandler(0),
        CopyAndAttachmentEventHandler(0),
        CutAndOpenTaskEventHandler(0),
        ConvertRteAndMindMapEventHandler(0),
        AwarenessLatexPaywallEventHandler(0),
        FetchStateOrSelectTimeEventHandler(0),
        DownloadOrUnlinkEventHandler(0),
        ApplyRteVideoAudioEventHandler(0),
        GetCloudFontsInfoHandler(),
        AwarenessLatexPaywallEventHandler(1),
        // An ExportErrorObserver stood here; no handler of that name exists, and the handlers
        // above take every event the editor sends.
        DownloadOrUnlinkEventHandler(1),
        SuperNoteFragmentEventHandler(0),
        DeActiveThreadsEventHandler()
    )

    /**
     * Keyed by message id and filled only after a handler has handled an event without throwing,
     * so an id that no handler accepts is scanned again on every event.
     */
    private val handlerCache = LinkedHashMap<String, CeEventHandler>()

    fun route(ceEvent: CeEvent) {
        val messageId =
            messageId(ceEvent.javaClass)
        if (Logger2.isLoggable(3, null)) {
            Logger2.log(
                3,
                null,
                null,
                "CeEventRouter route messageId is: $messageId $ceEvent"
            )
        }
    // The try sits inside the loop, so a handler whose accepts or handle throws is logged, the
    // scan moves on to later handlers, and the id stays uncached.
    if (handlerCache[messageId] == null) {
        for (handler in handlers) {
            try {
                if (handler.accepts(ceEvent)) {
                    handler.handle(ceEvent, context)
                    handlerCache[messageId] = handler
                    break
                }
            } catch (th: Exception) {
                Logger2.log(6, null, th, null)
            }
        }
        return
    } else {
        try {
            // The cached handler is called without accepts, which works because the id comes from
            // the event's class and so maps to one event type.
            handlerCache[messageId]?.handle(ceEvent, context)
            return
        } catch (th: Exception) {
            Logger2.log(6, null, th, null)
            return
        }
    }
}
}
