/*
 * Menu option that, in a callback posted to the note's view, records whether the comment came from
 * a bookmark or from another block selection, then starts a new comment.
 */
package com.obnevio.supernote.note.dialogs

import com.evernote.android.ce.event.BookmarkEvent
import com.obnevio.eldaren.R

object AddCommentMenuItem : DialogOption(R.string.comment_add, { note, _, event, trackExtension ->
    note?.view?.post {
        when (event) {
            is BookmarkEvent -> note.trackAddComment("bookmark_selection")
            else -> note.trackAddComment("block_selection")
        }
        note.startNewComment()
    }

})
