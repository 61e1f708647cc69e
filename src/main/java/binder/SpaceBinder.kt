package binder

import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.cooperation.CooperationSpaceDetailActivity
import com.obnevio.eldaren.R
import me.drakeet.multitype.ItemViewBinder
import model.SpaceItem

/**
 * A row of the co-space list: the space's name and the time the list is sorted by (updated for sort type 1, else
 * created); a tap opens the space.
 */
class SpaceBinder : ItemViewBinder<SpaceItem, SpaceBinder.ViewHolder>() {

    private var sortType = 0

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.co_space_item_name)
        val time: TextView = itemView.findViewById(R.id.co_space_item_time)
    }

    /** The list's sort type (see CooperationSpaceListFragment.populateList); picks the time each row shows. */
    fun setSortType(sortType: Int) {
        this.sortType = sortType
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ViewHolder =
        ViewHolder(inflater.inflate(R.layout.co_space_list_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, item: SpaceItem) {
        holder.name.text = item.name
        val time = if (sortType == 1) item.updateTime else item.createTime
        holder.time.text = DateFormat.getDateFormat(holder.itemView.context).format(time)
        holder.itemView.setOnClickListener {
            CooperationSpaceDetailActivity.start(it.context, item.guid, item.name)
        }
    }
}
