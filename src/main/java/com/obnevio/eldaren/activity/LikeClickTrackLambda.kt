/*
 * Fills a tracker event builder for a like or unlike click on the collection detail screen, tagged
 * with the activity's room guid.
 */
package com.obnevio.eldaren.activity

import com.obnevio.eldaren.util.EldarenTracker.EldarenTrackParam

class LikeClickTrackLambda(
    private val activity: BasePublishSolviraDetailActivity,
    private val isLike: Boolean
) : (EldarenTrackParam.Builder) -> Unit {
    override fun invoke(builder: EldarenTrackParam.Builder) {
        builder.category = "collection_detail"
        // A true isLike logs like_click, and false logs like_cancel_click.
        builder.action = if (isLike) "like_click" else "like_cancel_click"
        builder.page = "collection_detail"
        builder.type = "click"
        builder.solviraRoomGuid = activity.getSolviraRoomGuid()
    }
}
