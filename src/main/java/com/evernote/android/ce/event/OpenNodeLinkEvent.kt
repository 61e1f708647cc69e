package com.evernote.android.ce.event

/**
 * A link on a mind map node is opened.
 */
class OpenNodeLinkEvent : CeEvent()
