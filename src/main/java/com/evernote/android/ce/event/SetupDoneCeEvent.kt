package com.evernote.android.ce.event

/**
 * The editor finished its setup.
 */
class SetupDoneCeEvent : CeEvent()
