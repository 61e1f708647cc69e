package com.obnevio.eldaren.fragment

import android.view.View

/**
 * Save button of the video page: asks the clip controller for the video's download address. The
 * answer comes back as an EldarenCheckVideoResult event, which starts the save and clears the
 * downloading flag; a click while a check is running does nothing.
 */
internal class SpecialVideoSaveClickListener(private val fragment: SolviraSpecialVideoFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (!SolviraSpecialVideoFragment.getDownloadingFlag(fragment).compareAndSet(false, true)) return
        val sourceUrl = SolviraSpecialVideoFragment.getViewModelOf(fragment)
            .solviraLiveData.value?.attributes?.sourceUrl ?: ""
        SolviraSpecialVideoFragment.getClipController(fragment).startCheckVideo(sourceUrl, false)
    }
}
