/*
 * On click, asks the activity's detail fragment to save the note.
 */
package com.obnevio.eldaren.activity

import android.view.View

internal class QuickNoteSaveClickListener(
    private val activity: QuickNoteActivity,
) : View.OnClickListener {

    override fun onClick(v: View?) {
        activity.detailFragment.saveNote()
    }

}
