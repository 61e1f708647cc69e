/*
 * On click, asks the activity's detail fragment to close the note.
 */
package com.obnevio.eldaren.activity

import android.view.View

internal class QuickNoteCancelClickListener(
    private val activity: QuickNoteActivity,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        activity.detailFragment.closeNote()
    }

}
