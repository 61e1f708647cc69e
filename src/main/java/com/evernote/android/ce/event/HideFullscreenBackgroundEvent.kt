package com.evernote.android.ce.event

/**
 * The full screen background is hidden.
 */
class HideFullscreenBackgroundEvent : CeEvent()
