/*
 * Supplies the block menu rows, one TextView per DialogOption. The options are copied into its own
 * list at construction, so later changes to the caller's list are not seen; the DialogOption
 * objects themselves are still shared.
 */
package com.obnevio.supernote.note.dialogs

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obnevio.eldaren.R

class OptionListAdapter(
    private val context: Context?,
    options: List<DialogOption>
) :
    BaseAdapter() {
    private val items = ArrayList<DialogOption>()

    init {
        items.addAll(options)
    }

    override fun getCount(): Int = items.size

    @Suppress("ReturnCount")
    override fun getItem(i: Int): Any? {
        // An out-of-range index returns null instead of throwing.
        if (i < 0 || i >= items.size) {
            return null
        }
        return items[i]
    }

    /**
     * Every row reports the same id -1, so ids cannot tell rows apart.
     */
    override fun getItemId(i: Int): Long = -1L

    override fun getView(
        i: Int,
        convertView: View?,
        viewGroup: ViewGroup?
    ): View {
        // A recycled view is reused when given; otherwise simple_list_item_1 is inflated with no
        // parent.
        val view: View = convertView ?: View.inflate(
                context, R.layout.simple_list_item_1,
                null
        )
        // If the root view is not a TextView, or the index is out of range, the view is returned
        // unstyled.
        if (view is TextView && i in 0 until items.size) {
            with(items[i]) {
                if (title.isNullOrEmpty()) {
                    view.setText(titleRes)
                } else {
                    view.text = title
                }
                if (context != null) {
                    // Enabled primary rows use green_primary, other enabled rows the second
                    // colour, and disabled rows the third. With a null context, no colour is set.
                    val colorId = when {
                        isEnabled && isPrimary -> R.color.green_primary
                        isEnabled -> R.color.yxcommon_day_ff000000_1
                        else -> R.color.yxcommon_day_33000000_1
                    }
                    view.setTextColor(ContextCompat.getColor(context, colorId))
                }
                view.isClickable = !isEnabled
            }
        }
        return view
    }
}
