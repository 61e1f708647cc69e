/*
 * Hides the modules sheet, then tracks insert_block_relate_notes under supernote block_selection
 * with the fragment's tracking params.
 */
package com.obnevio.supernote.note

import android.view.View
import com.evernote.client.tracker.Tracker

class RelateNotesClickListener(
    private val fragment: SuperNoteFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        fragment.hideModulesSheet()
        Tracker.trackEvent("supernote", "block_selection", "insert_block_relate_notes", fragment.trackingParams)
    }
}
