/*
 * Lists membership privileges as rows with an icon, title, description and badge, and reports row
 * clicks by position to a PrivilegeClickListener. setPrivileges replaces the whole list.
 * onBindViewHolder reads each MembershipFeature's resource ids and flags to fill its row. One
 * description takes a formatted size argument, which is read lazily from config with a default.
 */
package com.obnevio.eldaren.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.config.ConfigManager
import com.evernote.util.StorageMemoryUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.membership.common.MembershipFeature

class PrivilegeListAdapter(private val context: Context): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val privileges = ArrayList<MembershipFeature>()
    /**
     * Can be set through setListener or directly within the module; while it is null, clicks are
     * ignored.
     */
    internal var listener: PrivilegeClickListener? = null
    /**
     * Read from config once, on first use; the default is 200 × 1024 × 1024 = 209,715,200 bytes.
     */
    private val noteSizeLimit by lazy {
        ConfigManager.getInstance().getConfig("premium_account_clipper_item_size_max_limit", 200L * 1024 * 1024)
    }

    override fun getItemCount() = privileges.size

    @SuppressLint("NotifyDataSetChanged")
    fun setPrivileges(newData: List<MembershipFeature>) {
        privileges.clear()
        privileges.addAll(newData)
        notifyDataSetChanged()
    }

    fun setListener(listener: PrivilegeClickListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as PrivilegesViewHolder
        val privilege = privileges[position]
        vh.iconView.setImageResource(privilege.iconId)
        vh.titleView.text = context.getString(privilege.titleId)
        // The single-item collection description shows the configured size limit.
        if (privilege == MembershipFeature.COLLECTION_SINGLE && privilege.desId == R.string.privilege_collection_single_desc) {
            vh.descView.text = context.getString(privilege.desId, StorageMemoryUtils.formatBytes(noteSizeLimit))
        } else {
            vh.descView.text = context.getString(privilege.desId)
        }
        // The badge shows only for features flagged freeForNow.
        vh.badgeView.visibility = if (privilege.freeForNow) View.VISIBLE else View.GONE
        vh.itemView.setOnClickListener {
            // Passes the position captured at this bind; setPrivileges refreshes every row, so
            // replacing the list rebinds each row with its new position.
            listener?.onItemClick(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Inflates with the constructor's context rather than the parent's.
        return PrivilegesViewHolder(LayoutInflater.from(context).inflate(R.layout.light_payment_item_privilege, parent, false))
    }

    /**
     * Looks up its four views once, when the holder is created, so binding does not search the
     * layout again.
     */
    class PrivilegesViewHolder(view: View) : RecyclerView.ViewHolder(view){
        val iconView = view.findViewById<ImageView>(R.id.privilege_item_icon)
        val titleView = view.findViewById<TextView>(R.id.privilege_item_title)
        val badgeView = view.findViewById<TextView>(R.id.privilege_item_badge)
        val descView = view.findViewById<TextView>(R.id.privilege_item_desc)
    }

    interface PrivilegeClickListener {
        fun onItemClick(position: Int)
    }

}
