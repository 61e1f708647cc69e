package com.obnevio.eldaren.fragment

import app.player.PlayerEventListener
import com.obnevio.eldaren.bean.ResourceFile

/**
 * Player events of the video page. Event 1000 is the control bar's extra button: it saves the
 * played file to the album; the result comes back through the view model's progress LiveData.
 */
internal class SaveVideoConfirmCallback(
    private val fragment: SolviraSpecialVideoFragment,
    private val file: ResourceFile?
) : PlayerEventListener {
    override fun onEvent(code: Int, data: Any?) {
        if (code == 1000) {
            SolviraSpecialVideoFragment.getViewModelOf(fragment).startDownload(file)
        }
    }
}
