/*
 * Shows each workspace as a row of the platform's one-line list layout, writing its name into that
 * layout's text1 view. The header-capable base adapter holds the items.
 */
package com.evernote.ui.workspace.list

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.ui.RecyclerViewHeaderAdapter

/** Lists the workspaces of [fragment]'s screen by name, one row each. */
class WorkspacesListAdapter(private val fragment: Fragment, items: List<WorkspaceDataObject>) :
    RecyclerViewHeaderAdapter<WorkspaceDataObject>(items) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(fragment.requireContext()).inflate(android.R.layout.simple_list_item_1, parent, false)
        // An anonymous holder is enough because binding looks up the text view again on each call.
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // If the name is null, the row shows empty text.
        holder.itemView.findViewById<TextView>(android.R.id.text1).text = items[position].name
    }
}
