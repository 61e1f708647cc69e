package com.obnevio.eldaren.activity

import com.obnevio.eldaren.util.EldarenTracker

/**
 * Tracks the comment popup click on the collection detail page, tagged with the activity's
 * solviraGuid at the time of the call.
 */
internal class CommentPopTrackLambda(private val activity: BasePublishSolviraDetailActivity) : Function1<EldarenTracker.EldarenTrackParam.Builder, Unit> {
    override fun invoke(params: EldarenTracker.EldarenTrackParam.Builder) {
        android.support.v4.media.session.SessionUtils.setTrackFields(params, "\$receiver", "collection_detail", "comment_pop_click",
                "collection_detail", "click")
        params.solviraRoomGuid = activity.getSolviraGuid()
    }
}
