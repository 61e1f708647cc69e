/*
 * A multitype item binder whose LABELS array ties each sort type to its string. The same index
 * serves as the label shown on the row and as the menu item id sent back. The header hides itself
 * (GONE) when the item is not visible. Taps reach the list only once setFragment has been called.
 */
package binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.cooperation.CooperationSpaceListFragment
import com.obnevio.eldaren.R
import me.drakeet.multitype.ItemViewBinder
import model.SortHeaderItem

/**
 * The sort header row of the co-space list: shows the chosen order (0 created, 1 updated, 2 name); a tap offers the
 * three and hands the chosen one to the list fragment.
 */
class SortHeaderBinder : ItemViewBinder<SortHeaderItem, SortHeaderBinder.ViewHolder>() {

    /**
     * Null until setFragment is called; a choice made before then is silently dropped.
     */
    private var fragment: CooperationSpaceListFragment? = null

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: TextView = itemView.findViewById(R.id.co_space_sort_text)
    }

    fun setFragment(fragment: CooperationSpaceListFragment) {
        this.fragment = fragment
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder =
        ViewHolder(inflater.inflate(R.layout.co_space_sort_header, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, item: SortHeaderItem) {
        holder.itemView.visibility = if (item.visible) View.VISIBLE else View.GONE
        // A sort type outside the array, such as 5, falls back to LABELS[0], the created order.
        holder.text.setText(LABELS.getOrElse(item.sortType) { LABELS[0] })
        holder.itemView.setOnClickListener { anchor ->
            val popup = PopupMenu(anchor.context, anchor)
            // Each option's item id and order are its index, so onSortTypeChanged receives the
            // sort type itself: tapping the third option gives 2 (name).
            LABELS.forEachIndexed { type, label -> popup.menu.add(0, type, type, label) }
            popup.setOnMenuItemClickListener { menuItem ->
                fragment?.onSortTypeChanged(menuItem.itemId)
                true
            }
            popup.show()
        }
    }

    companion object {
        private val LABELS = intArrayOf(R.string.sort_option_date_created, R.string.sort_option_date_updated, R.string.sort_option_title)
    }
}
