package com.evernote.ui

import android.view.ActionMode
import android.view.View
import com.obnevio.home.view.HomeNoteListSelectMenuView
import com.obnevio.mindmap.generate.MindmapGenerator

/**
 * The multi-select menu's mind map entry: builds a mind map of the selected notes, then ends the
 * selection and closes the menu.
 */
class GenerateMindmapClickListener(
    private val fragment: NoteListFragment,
    private val menuView: HomeNoteListSelectMenuView,
    private val mode: ActionMode
) : View.OnClickListener {

    override fun onClick(v: View) {
        MindmapGenerator.noteBookDir(fragment.requireActivity(), fragment.getNotebookGuid(), fragment.selectedNoteGuids, null)
        mode.finish()
        menuView.dismiss()
    }
}
