/*
 * Returns a SolviraComment's guid, so comments can be keyed by guid.
 */
package com.obnevio.eldaren.repository

import com.evernote.android.room.entity.SolviraComment

internal object CommentKeySelectorAlt : (SolviraComment) -> String {
    override fun invoke(it: SolviraComment): String {
        return it.guid
    }
}
