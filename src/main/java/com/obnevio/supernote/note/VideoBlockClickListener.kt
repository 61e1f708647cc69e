/*
 * Tracks the insert_block_video selection, then posts InsertVideoDialogRunnable to the activity's
 * UI thread, which opens the insert-video dialog.
 */
package com.obnevio.supernote.note

import android.view.View

class VideoBlockClickListener(
    private val fragment: SuperNoteFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        SuperNoteFragment.trackBlockSelection(fragment, "insert_block_video")
        fragment.requireActivity().runOnUiThread(
            InsertVideoDialogRunnable(
                fragment
            )
        )
    }
}
