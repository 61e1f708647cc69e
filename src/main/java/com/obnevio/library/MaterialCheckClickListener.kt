package com.obnevio.library

import android.view.View
import app.library.LibraryMaterialSelection
import com.obnevio.library.bean.Material

internal class MaterialCheckClickListener(
    private val adapter: MyLibraryFragment.MaterialListAdapter,
    private val material: Material,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // While actionModeActive is true, a tap toggles selection and redraws only this row.
        // Otherwise it previews, and only when a local file exists.
        if (adapter.fragment.actionModeActive) {
            LibraryMaterialSelection.toggleSelection(material)
            adapter.notifyItemChanged(position)
            adapter.fragment.updateSelectionTitle()
        } else {
            if (material.hasLocalFile) {
                adapter.fragment.previewMaterial(material)
            }
        }
    }
}
