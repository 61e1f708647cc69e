package com.obnevio.library

import android.view.View
import app.library.LibraryMaterialSelection
import com.obnevio.library.bean.Material

internal class MaterialLongClickListener(
    private val adapter: MyLibraryFragment.MaterialListAdapter,
    private val material: Material,
    private val position: Int
) : View.OnLongClickListener {

    override fun onLongClick(view: View?): Boolean {
        // Selection toggles only while isLoadingMore is false, and onRefreshTrigger runs before
        // the toggle.
        if (!adapter.fragment.isLoadingMore) {
            adapter.fragment.onRefreshTrigger()
            LibraryMaterialSelection.toggleSelection(material)
            adapter.notifyItemChanged(position)
            adapter.fragment.refreshEmptyState()
        }
        // Reports the long press as not consumed.
        return false
    }
}
