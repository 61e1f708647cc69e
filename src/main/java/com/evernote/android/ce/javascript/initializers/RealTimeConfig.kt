package com.evernote.android.ce.javascript.initializers

/**
 * The real-time session of the note: whether the note is real-time edited, whether the editor
 * keeps its content in the real-time document (local or real-time notes), the socket URL, the
 * room, user and ticket of the session, and the snapshot to start from.
 */
data class RealTimeConfig(
        val isRealTime: Boolean,
        val useRealTimeDocument: Boolean,
        val url: String,
        val roomId: String?,
        val userId: String?,
        val ticket: String?,
        val snapVersion: SnapVersion
)
