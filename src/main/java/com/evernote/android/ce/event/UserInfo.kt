package com.evernote.android.ce.event

/**
 * A collaborator shown as present in the note; status is an AwarenessStatus ordinal.
 */
data class UserInfo(
        val userID: String? = null,
        var avatarUrl: String? = null,
        val color: String? = null,
        val status: Int = 0,
        var name: String? = null
) : CeEvent()
