package com.evernote.ui.templates.gallery

import com.evernote.android.ce.event.ActionNotificationResponse
import d3.CeEventCommand
import io.reactivex.functions.Consumer

/** Sends how the user answered an action notification back to the gallery's page. */
internal class ActionResponseConsumer(private val fragment: TemplateGalleryFragment) : Consumer<ActionNotificationResponse> {
    override fun accept(response: ActionNotificationResponse) {
        fragment.bridge.sendMessage(CeEventCommand.ActionNotification, fragment.eventParser.toMessage(response))
                .subscribe({}, ErrorLogConsumer)
    }
}
