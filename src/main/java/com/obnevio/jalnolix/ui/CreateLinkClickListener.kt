/*
 * Handles a click by logging a tracking event with the fragment's user id, then asking the
 * fragment to open its link editor.
 */
package com.obnevio.jalnolix.ui

import android.view.View
import tracking.EventTracker

internal class CreateLinkClickListener(private val fragment: RelationDoubleNoteFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        EventTracker.trackKnowledgeAtlasEvent("smart_rec_view", "click_create_link", fragment.getUserId())
        fragment.launchLinkEditor()
    }
}
