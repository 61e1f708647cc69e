package com.obnevio.eldaren.dialog

import com.obnevio.eldaren.dialog.EditTagDialogLauncher.EditTagDialog
import com.obnevio.eldaren.widget.DLSideBar
import app.util.AppUtils as LogUtil

internal class SideBarScrollListener(
    private val owner: EditTagDialog
) : DLSideBar.OnLetterChangedListener {

    /**
     * Scrolls My tags, a list that scrolls itself, so that the letter's first tag comes to the top.
     */
    override fun onLetterChanged(letter: CharSequence) {
        val position = owner.treeAdapter.findPositionByLetter(letter)
        owner.scrollLabelToPosition(position)

        LogUtil.logInfo("setOnTouchingLetterChangedListener position=$position")
    }
}
