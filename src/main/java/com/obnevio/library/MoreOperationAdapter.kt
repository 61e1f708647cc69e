package com.obnevio.library

import android.view.View
import android.widget.ArrayAdapter
import com.obnevio.library.bean.Material

/**
 * Rows of the material's "more" popup: one text row per operation name; MaterialMenuClickListener
 * tells them apart by their text.
 */
internal class MoreOperationAdapter(
    operations: Array<String>,
    fragment: MyLibraryFragment,
    view: View,
    material: Material
) : ArrayAdapter<String>(fragment.requireContext(), android.R.layout.simple_list_item_1, operations)
