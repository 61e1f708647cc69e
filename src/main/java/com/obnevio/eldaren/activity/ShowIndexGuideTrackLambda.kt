/*
 * Fills a tracker builder, through setTrackFields, with the fields for the index guide's show
 * event labelled first, for use as a tracking lambda.
 */
package com.obnevio.eldaren.activity

import com.obnevio.eldaren.util.EldarenTracker

internal object ShowIndexGuideTrackLambda : Function1<EldarenTracker.EldarenTrackParam.Builder, Unit> {
    override fun invoke(params: EldarenTracker.EldarenTrackParam.Builder) {
        android.support.v4.media.SharedUtils.setTrackFields(params, "\$receiver", "index_guide", "show", "first", "guidance", "show")
    }
}
