/*
 * Starts multi-select from a long press on a material row: it enters selection mode, toggles that
 * material, redraws its row and refreshes the selection title.
 */
package com.obnevio.library

import android.view.View
import com.obnevio.library.bean.Material
import app.library.LibraryMaterialSelection

internal class MaterialLongClickListener(
    private val adapter: MyLibraryFragment.MaterialListAdapter,
    private val material: Material,
    private val position: Int
) : View.OnLongClickListener {
    /**
     * Selection changes only while actionModeActive is unset.
     */
    override fun onLongClick(v: View?): Boolean {
        val fragment = adapter.fragment
        if (!fragment.actionModeActive) {
            fragment.enterSelectionMode()
            // 本次点击是长按选择
            LibraryMaterialSelection.toggleSelection(material)
            // Redraws only this row; the position is fixed when the listener is created.
            adapter.notifyItemChanged(position)
            fragment.updateSelectionTitle()
            // Returning true consumes the press; returning false when already selecting leaves it
            // unconsumed.
            return true
        }
        return false
    }
}
