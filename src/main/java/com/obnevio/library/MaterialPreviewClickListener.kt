/*
 * When the tapped view is clicked, opens the fragment's more-options menu for one material,
 * anchored on that view.
 */
package com.obnevio.library

import android.view.View
import com.obnevio.library.bean.Material

private class MaterialPreviewClickListener(
        private val adapter: MyLibraryFragment.MaterialListAdapter,
        private val material: Material
) : View.OnClickListener {
    override fun onClick(v: View) {
        adapter.fragment.showMoreOptions(v, material)
    }
}
