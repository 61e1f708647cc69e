/*
 * Opens the more-options menu for a material when its row control is tapped, passing the tapped
 * view along.
 */
package com.obnevio.library

import android.view.View
import com.obnevio.library.bean.Material

internal class MaterialViewClickListener(
    private val adapter: MyLibraryFragment.MaterialListAdapter,
    private val material: Material
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // A null view throws here.
        adapter.fragment.showMoreOptions(view!!, material)
    }
}
