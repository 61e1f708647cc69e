/*
 * Holds two click-tracking flags, both false unless the caller sets them.
 */
package com.evernote.messages

internal data class TrackingInfo(val trackCtaClick: Boolean = false, val trackCloseButtonClick: Boolean = false)
