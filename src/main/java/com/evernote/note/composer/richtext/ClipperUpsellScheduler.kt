package com.evernote.note.composer.richtext

import com.evernote.PreferenceHelper
import com.evernote.clipper.ClipperAccountUtil

class ClipperUpsellScheduler
/**
 * Create a new instance of the ClipperUpsellScheduler.
 * @param runnable A runnable to post to the composer's handler when the criteria for displaying a
 * Clipper upsell are met.
 */
    (private val composer: RichTextComposerCe, private val runnable: Runnable) : Runnable {

    override fun run() {
        // The upsell is considered only when the note contains links. Otherwise nothing is
        // scheduled.
        if (composer.linkCount != 0) {
            Thread(ClipperUpsellCheck()).start()
        }
    }

    private inner class ClipperUpsellCheck : Runnable {
        override fun run() {
            // The account lookup runs on its own thread. The runnable is posted back to the
            // composer's handler.
            if (!ClipperAccountUtil.accountHasClipNotes(composer.activity.account)) {
                composer.handler.post(runnable)
            } else {
                RichTextComposerCe.LOGGER.info("shouldShowClipperUpsell - accountHasClipNotes() returned true", null)
                // The account already has clip notes, so the upsell is recorded as shown instead
                // of displayed.
                PreferenceHelper.writeBoolean("CLIPPER_UPSELL_SHOWN", true)
            }
        }
    }
}
