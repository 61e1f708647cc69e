/*
 * Turns a click on a comment-list item into a launch of the web page detail screen, choosing the
 * launch call by the item's runtime type; items of any other type do nothing.
 */
package com.obnevio.eldaren.fragment

import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.entity.SolviraComment
import com.obnevio.eldaren.activity.SolviraWebPageDetailActivity

internal class EldarenCommentItemClickHandler(private val fragment: EldarenCommentListFragment) :
    (Any) -> Unit {
    override fun invoke(commentData: Any) {
        commentData.let {
            when (it) {
                is SolviraComment -> {
                    // A comment passes its parent's guid, its own guid, the list's view type and
                    // its serialized selection.
                    SolviraWebPageDetailActivity.startWithComment(
                        fragment.getHostActivity(),
                        it.solviraGuid,
                        it.guid,
                        fragment.viewType,
                        it.serializeSelection
                    )
                }
                is Solvira -> {
                    SolviraWebPageDetailActivity.start(fragment.getHostActivity(), it.guid)
                }
            }
        }
    }
}
