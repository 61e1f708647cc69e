/*
 * Binds each TrashTitle row by writing its title text into the header view; the binder keeps no
 * state and reads nothing else from the item.
 */
package binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.eldaren.R
import me.drakeet.multitype.ItemViewBinder
import model.TrashTitle

/** A section header of the co-space trash list (notebooks or notes, with their count). */
class TrashTitleBinder : ItemViewBinder<TrashTitle, TrashTitleBinder.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Uses the sort header's layout and text view. No click listener is set, so a section
         * title takes no taps.
         */
        val title: TextView = itemView.findViewById(R.id.co_space_sort_text)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder =
        ViewHolder(inflater.inflate(R.layout.co_space_sort_header, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, item: TrashTitle) {
        holder.title.text = item.title
    }
}
