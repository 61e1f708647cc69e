package com.evernote.android.ce.nodegraph

import androidx.annotation.Keep

import app.nodegraph.NodeGraphEvent

/**
 * The graph page asks to show the details of the link to href.
 */
@Keep
data class ShowLinkInfo(var href: String = ""): NodeGraphEvent()
