package com.evernote.ui.templates.gallery

import com.evernote.android.ce.javascript.bridge.JsBridgeEvent

/** What the gallery's view model takes in. */
sealed class TemplateGalleryEvent {

    /** An event came from the page or the host through the bridge. */
    data class BridgeEventReceived(val event: JsBridgeEvent) : TemplateGalleryEvent()
}
