/*
 * Wraps each raw JS bridge event in a BridgeEventReceived gallery event, so bridge streams can be
 * mapped straight into the view model.
 */
package com.evernote.ui.templates.gallery

import com.evernote.android.ce.javascript.bridge.JsBridgeEvent
import io.reactivex.functions.Function

internal object BridgeEventMapper : Function<JsBridgeEvent, TemplateGalleryEvent.BridgeEventReceived> {
    override fun apply(t: JsBridgeEvent): TemplateGalleryEvent.BridgeEventReceived =
            TemplateGalleryEvent.BridgeEventReceived(t)
}
