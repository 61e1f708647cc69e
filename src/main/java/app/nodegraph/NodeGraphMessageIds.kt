/*
 * Registers which event class answers to which message name; the parser inverts this map to pick
 * the class to build for an incoming name.
 */
package app.nodegraph

import com.evernote.android.ce.nodegraph.GAtrackAnalytics
import com.evernote.android.ce.nodegraph.NodeGraphReady
import com.evernote.android.ce.nodegraph.OpenLink
import com.evernote.android.ce.nodegraph.ShowAddBiDiLink
import com.evernote.android.ce.nodegraph.ShowLinkInfo

internal val messageIds: Map<Class<out NodeGraphEvent>, String> = mapOf(
        NodeGraphReady::class.java to "ready",
        ShowAddBiDiLink::class.java to "showAddBiDiLink",
        ShowLinkInfo::class.java to "showLinkInfo",
        GAtrackAnalytics::class.java to "analytics",
        OpenLink::class.java to "openLink"
)

/**
 * Any class missing from messageIds throws NotImplementedError instead of returning a default.
 */
internal fun <T : NodeGraphEvent> Class<T>.messageId(): String =
        messageIds[this] ?: throw NotImplementedError()
