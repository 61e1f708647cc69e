/*
 * Generic single-choice bottom sheet: each choice is shown with the label from labelProvider and
 * the current selection is pre-checked. A tap dismisses the sheet, then passes the chosen item to
 * itemListener.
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

class LibraryFilterDialog<T>(
    activity: Activity,
    currentSelection: T,
    filterChoices: List<T>,
    private val labelProvider: LabelProvider<T>,
    private val itemListener: OnFilterItemSelectedListener<T>
) : BottomSheetDialog(activity, R.style.Add_Material_Dialog) {

    private var listView: ListView? = null

    init {
        setContentView(R.layout.library_filter_dialog)
        setCanceledOnTouchOutside(true)

        listView = delegate.findViewById<ListView>(R.id.bottom_sheet_list)!!
        listView?.adapter = filterChoices.asSequence().map {
            labelProvider.getLabel(it)
        }.toList().let {
            ArrayAdapter(context, R.layout.library_sort_item, it)
        }

        listView?.setItemChecked(filterChoices.indexOf(currentSelection).let {
            // indexOf gives -1 when the current selection is not among the choices, so row 0 is
            // checked instead; for choices [A, B, C] and selection D, A is checked.
            return@let if (it < 0) 0 else it
        }, true)

        listView?.onItemClickListener =
            AdapterView.OnItemClickListener { _: AdapterView<*>?, view: View?, position: Int, _: Long ->
                dismiss()
                // Positions index filterChoices directly, since the adapter's labels were mapped
                // from that list in the same order.
                itemListener.onItemSelected(view!!, filterChoices[position])
            }
        
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val window = this.window
        window?.statusBarColor = Color.TRANSPARENT
    }

    fun interface LabelProvider<T> {

        fun getLabel(item: T): String
    }

    fun interface OnFilterItemSelectedListener<T> {

        fun onItemSelected(view: View, item: T)
    }

}
