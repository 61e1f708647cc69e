/*
 * Receives the five node graph event types. GraphComposer's bridge lambda calls the matching
 * method for each parsed event, but only while an implementation is bound.
 */
package com.obnevio.jalnolix.web

import com.evernote.android.ce.nodegraph.GAtrackAnalytics
import com.evernote.android.ce.nodegraph.NodeGraphReady
import com.evernote.android.ce.nodegraph.OpenLink
import com.evernote.android.ce.nodegraph.ShowAddBiDiLink
import com.evernote.android.ce.nodegraph.ShowLinkInfo

interface GraphEventInterface {
    fun onOpenLink(openLink: OpenLink)
    fun onAnalyticsEvent(analytics: GAtrackAnalytics)
    fun onShowLinkInfo(showLinkInfo: ShowLinkInfo)
    fun onShowAddBiDiLink(showAddBiDiLink: ShowAddBiDiLink)
    fun onNodeGraphReady(nodeGraphReady: NodeGraphReady)
}
