/*
 * Bottom sheet listing sort orders from a string array, with the current order pre-checked. A tap
 * dismisses it and reports the SortOrder whose id equals the tapped position.
 */
package com.obnevio.library.view

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obnevio.eldaren.R
import app.library.SortOrder
import org.jetbrains.anko.AnkoLogger

internal class SortMaterialDialog(
    activity: Activity,
    sortBy: SortOrder,
    private val listener: OnSortOrderSelectedListener
) : BottomSheetDialog(activity, R.style.Add_Material_Dialog), AnkoLogger {

    private var listView: ListView? = null

    init {
        setContentView(R.layout.library_sort_dialog)
        setCanceledOnTouchOutside(true)

        listView = delegate.findViewById<ListView>(R.id.bottom_sheet_sort_list)!!
        listView?.adapter = ArrayAdapter(context, R.layout.library_sort_item, activity.resources.getStringArray(R.array.library_material_sort_order))
        // The checked row is sortBy.id, so SortOrder ids must be positions in the
        // library_material_sort_order array.
        listView?.setItemChecked(sortBy.id, true)

        listView?.onItemClickListener =
            AdapterView.OnItemClickListener { _: AdapterView<*>?, view: View?, position: Int, _: Long ->
                dismiss()
                // Ids are compared with the row position. A position that matches no id dismisses
                // the sheet without calling the listener, and duplicate ids would each be
                // reported.
                for (order in SortOrder.values()) {
                    if (order.id == position) {
                        listener.onSortOrderSelected(view!!, order)
                    }
                }
            }
        
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val window = this.window
        window?.statusBarColor = Color.TRANSPARENT
    }

    interface OnSortOrderSelectedListener {

        fun onSortOrderSelected(view: View, sortOrder: SortOrder)
    }

}
