package com.obnevio.eldaren.dialog

import androidx.lifecycle.Observer
import com.obnevio.eldaren.R
import com.obnevio.eldaren.widget.DLSideBar

/**
 * Hands each new list of first letters to the tag dialog's side bar.
 */
internal class SideBarCharsObserver(
    private val dialog: EditTagDialogLauncher.EditTagDialog
) : Observer<List<Char>> {
    override fun onChanged(value: List<Char>) {
        dialog.findViewById<DLSideBar>(R.id.side_bar).setLetterData(value)
    }
}
