/*
 * Singleton function object that passes a tracking-parameter builder, together with a fixed list
 * of strings, to SharedUtils.setTrackFields and returns Unit.
 */
package com.obnevio.eldaren.fragment

import com.obnevio.eldaren.util.EldarenTracker

object IndexGuideTracker: Function1<EldarenTracker.EldarenTrackParam.Builder, Unit> {
    override fun invoke(param: EldarenTracker.EldarenTrackParam.Builder) {
        android.support.v4.media.SharedUtils.setTrackFields(param, "\$receiver", "index_guide", "next_click", "second", "guidance", "click")
    }
}
