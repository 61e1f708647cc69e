package com.obnevio.eldaren.util

import app.eldaren.util.EldarenUtils
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.types.KollectionType
import com.obnevio.eldaren.bean.ResponseStatus

object SolviraUtils {

    /**
     * A video clipped from a point site (opened in the special video page), not a regular video.
     */
    @JvmStatic
    fun isSpecialVideo(solvira: Solvira): Boolean =
        solvira.type == KollectionType.VIDEO && solvira.isPointSite()

    /**
     * AI summaries are made for regular web clips only.
     */
    @JvmStatic
    fun supportsAiSummary(solvira: Solvira): Boolean = solvira.isRegularWebClipper()

    @JvmStatic
    fun getErrorStringRes(status: ResponseStatus) = EldarenUtils.getErrorStringRes(status)
}
