/*
 * Forwards mind-map analytics events from the editor to the tracker. The event's category becomes
 * the screen and its label becomes the label. Two properties are added, the current note's guid
 * and a user id text, before a single trackEvent call with the event's action.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.MindMappingAnalyticsEvent
import com.evernote.client.tracker.Tracker
import com.obnevio.mindmap.analytics.AnalyticsParams
import tracking.AnalyticsKey

class MindMappingAnalyticsHandler : CeEventHandler {
    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is MindMappingAnalyticsEvent
    }

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        if (ceEvent is MindMappingAnalyticsEvent) {
            // The params are filled first, so the trackEvent call can read the screen, label and
            // properties back from the same object.
            val params = AnalyticsParams().apply {
                label = ceEvent.label
                screen = ceEvent.category
                // A missing fragment or note guid still adds the property, sent as an empty note id.
                addProperty(AnalyticsKey.NOTE_ID to (context.fragment?.noteGuid ?: ""))
                addProperty(AnalyticsKey.USER_ID to androidx.appcompat.view.AccountLookupUtils.userIdText("Global.accountManager()"))
            }
            Tracker.trackEvent(
                params.screen,
                ceEvent.action,
                params.label,
                params.properties,
                null
            )
        }
    }

}
