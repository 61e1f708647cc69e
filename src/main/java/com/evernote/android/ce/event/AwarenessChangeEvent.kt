package com.evernote.android.ce.event

/**
 * The collaborators present in the note changed.
 */
data class AwarenessChangeEvent(
        val userList: List<UserInfo> = emptyList()
) : CeEvent()
