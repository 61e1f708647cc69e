package com.evernote.android.ce.event

/**
 * Presence of a collaborator in a note; UserInfo.status holds the ordinal.
 */
enum class AwarenessStatus {
    OFF_LINE,
    ON_LINE
}
