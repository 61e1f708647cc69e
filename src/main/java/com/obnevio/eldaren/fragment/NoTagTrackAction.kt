package com.obnevio.eldaren.fragment

import android.support.v4.media.session.SessionUtils
import com.obnevio.eldaren.util.EldarenTracker

// Fills the tracking parameters for a click on the no-tag entry.
internal object NoTagTrackAction : (EldarenTracker.EldarenTrackParam.Builder) -> Unit {
    /**
     * Fixed strings, so every no-tag click is tracked the same way.
     */
    override fun invoke(builder: EldarenTracker.EldarenTrackParam.Builder) {
        SessionUtils.setTrackFields(builder, "\$receiver", "notag", "notag_click", "tag", "click")
    }

}
