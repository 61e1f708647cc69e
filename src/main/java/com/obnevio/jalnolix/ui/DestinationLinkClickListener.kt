/*
 * On click, opens the destination note of the fragment's current link and logs a tracking event;
 * with no link set, the click does nothing.
 */
package com.obnevio.jalnolix.ui

import android.view.View
import tracking.EventTracker

internal class DestinationLinkClickListener(private val fragment: RelationDoubleNoteFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.link?.let {
            fragment.openNote(it.destinationNodeGuid, "")
            EventTracker.trackKnowledgeAtlasEvent("smart_rec_view", "click_dotted_line_note", fragment.getUserId())
        }
    }
}
