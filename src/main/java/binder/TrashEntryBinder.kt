package binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.R
import me.drakeet.multitype.ItemViewBinder
import model.TrashEntry

/**
 * A row of a co-space list (the space's screen or its trash): a notebook (its name) or note (its title, or "Untitled note" while the
 * note is not on the device); a tap goes to the listener.
 */
class TrashEntryBinder : ItemViewBinder<TrashEntry, TrashEntryBinder.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(entry: TrashEntry)
    }

    private var listener: OnItemClickListener? = null

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.co_space_item_name)
        val time: TextView = itemView.findViewById(R.id.co_space_item_time)
    }

    fun setOnItemClickListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder =
        ViewHolder(inflater.inflate(R.layout.co_space_list_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, item: TrashEntry) {
        holder.name.text = if (item.type == 0) {
            item.stack
        } else {
            ServiceLocator.accountManager().account.noteHelper().getNoteTitle(item.guid, false)
                .takeUnless { it.isNullOrEmpty() } ?: holder.itemView.context.getString(R.string.untitled_note)
        }
        holder.time.visibility = View.GONE
        holder.itemView.setOnClickListener { listener?.onItemClick(item) }
    }
}
