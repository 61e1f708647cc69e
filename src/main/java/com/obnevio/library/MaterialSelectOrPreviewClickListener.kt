package com.obnevio.library

import android.view.View
import com.obnevio.library.bean.Material
import app.library.LibraryMaterialSelection

internal class MaterialSelectOrPreviewClickListener(
    private val adapter: MyLibraryFragment.MaterialListAdapter,
    private val material: Material,
    private val position: Int
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // While actionModeActive is set, a click only toggles selection; otherwise it opens a
        // preview, and only for materials that have a local file.
        val fragment = adapter.fragment
        if (fragment.actionModeActive) {
            // 本次点击仅作选择与取消选择
            LibraryMaterialSelection.toggleSelection(material)
            adapter.notifyItemChanged(position)
            fragment.updateSelectionTitle()
        } else if (material.hasLocalFile) {
            fragment.previewMaterial(material)
        }
    }
}
