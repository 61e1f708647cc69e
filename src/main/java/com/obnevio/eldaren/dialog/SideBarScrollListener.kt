package com.obnevio.eldaren.dialog

import com.obnevio.eldaren.dialog.EditTagDialogLauncher.EditTagDialog
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.eldaren.R
import com.obnevio.eldaren.widget.DLSideBar
import app.util.AppUtils as LogUtil

internal class SideBarScrollListener(
    private val owner: EditTagDialog
) : DLSideBar.OnLetterChangedListener {

    /**
     * Scrolls the outer NestedScrollView, not the RecyclerView. The list's laid-out height is
     * treated as split evenly across its rows.
     */
    override fun onLetterChanged(letter: CharSequence) {
        val position = owner.treeAdapter.findPositionByLetter(letter)
        // Example: a 1200px list with 20 items gives 60px rows. With itemCount 0, this integer
        // division throws.
        val itemHeight = (owner.findViewById<RecyclerView>(R.id.rv_label).bottom - owner.findViewById<RecyclerView>(R.id.rv_label).top) / owner.treeAdapter.itemCount
        owner.findViewById<NestedScrollView>(R.id.nsv_my_tags).scrollY =
            owner.findViewById<TextView>(R.id.tv_my_tags_title).bottom +
                    itemHeight * position +
                    com.google.android.exoplayer2.util.k0_2.K(16)

        LogUtil.logInfo("setOnTouchingLetterChangedListener position=$position")
    }
}
