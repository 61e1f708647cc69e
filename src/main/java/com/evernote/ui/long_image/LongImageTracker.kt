package com.evernote.ui.long_image

import com.evernote.client.tracker.Tracker

/**
 * Analytics events of the long-image (note as picture) screens, under the "long_image" category.
 */
object LongImageTracker {

    private const val CATEGORY = "long_image"

    /** A share target was tapped; [action] names the target, e.g. "click_picture_share_wechat". */
    @JvmStatic
    fun trackShareClick(action: String, source: String?, type: String?, notebookGuid: String?) {
        Tracker.trackEvent(CATEGORY, action, source,
                mapOf("type" to type, "notebook_guid" to notebookGuid))
    }

    @JvmStatic
    fun trackStopSharing(notebookGuid: String?) {
        Tracker.trackEvent(CATEGORY, "click_stop_sharing", null, mapOf("notebook_guid" to notebookGuid))
    }

    /** A theme or watermark was picked in the signature selector; [field] tells which. */
    @JvmStatic
    fun trackSignatureSelection(themeId: String?, watermarkId: String?, guid: String?, field: String?) {
        Tracker.trackEvent(CATEGORY, "select_signature", field,
                mapOf("theme_id" to themeId, "watermark_id" to watermarkId, "guid" to guid))
    }
}
