/*
 * Maps a pair of display modes to a view visibility: VISIBLE when both are the very same instance,
 * compared with ===, otherwise GONE.
 */
package com.obnevio.supernote.comment.dialog

import android.view.View
import com.obnevio.supernote.comment.viewmodel.CommentDisplayMode

internal object DisplayModeVisibilityFunction :
    (CommentDisplayMode, CommentDisplayMode) -> Int {
    override fun invoke(current: CommentDisplayMode, target: CommentDisplayMode): Int =
        if (current === target) {
            View.VISIBLE
        } else {
            View.GONE
        }
}
