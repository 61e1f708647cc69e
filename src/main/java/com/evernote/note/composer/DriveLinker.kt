package com.evernote.note.composer

import android.net.Uri

/**
 * Google Drive links in notes. Drive and Docs addresses are not clipped as web pages.
 */
object DriveLinker {

    private val DRIVE_HOSTS = setOf("drive.google.com", "docs.google.com")

    /** Whether [text] is the address of a Google Drive file or document. */
    @JvmStatic
    fun isDriveLink(text: String?): Boolean {
        if (text.isNullOrBlank()) return false
        val host = Uri.parse(text.trim()).host ?: return false
        return host.lowercase() in DRIVE_HOSTS
    }
}
