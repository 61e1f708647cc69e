package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.ActionNotificationRequest
import com.evernote.android.ce.event.CeEvent

/**
 * Shows the action notification the editor asks for through the screen's notification pipeline;
 * without a pipeline the request is dropped.
 */
class ActionNotificationEventHandler : CeEventHandler {

    override fun accepts(ceEvent: CeEvent): Boolean = ceEvent is ActionNotificationRequest

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        if (ceEvent is ActionNotificationRequest) {
            context.notificationPipeline?.showRequest(ceEvent)
        }
    }
}
