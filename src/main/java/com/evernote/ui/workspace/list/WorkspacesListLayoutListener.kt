package com.evernote.ui.workspace.list

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Scrolls the workspaces list to its top on the next layout pass, then removes itself. */
class WorkspacesListLayoutListener : View.OnLayoutChangeListener {

    override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
        v.removeOnLayoutChangeListener(this)
        (v as RecyclerView).scrollToPosition(0)
    }
}
