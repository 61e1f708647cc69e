/*
 * Clipboard callback that opens the web clip reminder card for the stored url once the clip
 * finishes, but only when the activity's remind checker reports that the URL changed.
 */
package com.obnevio.eldaren.activity

import com.evernote.clipper.ClipboardHelper

class ClipRemindCallback internal constructor(
    private val activity: EldarenMainActivity,
    private val url: String,
    private val outClip: Boolean
) : ClipboardHelper.ClipCallback {
    override fun onFinish() {
        if (activity.remindClipperChecker.hasUrlChanged()) {
            EldarenClipRemindCardActivity.start(
                activity,
                EldarenClipRemindCardActivity.ClipType.CLIP_WEB,
                url, outClip = outClip
            )
        }
    }
}
