/*
 * Shows the nodes in data as tag rows, each a SolviraTagTextView created in code rather than
 * inflated. Each bind hands the node and its state to setTag along with a lambda. When the tag
 * view reports a click with a record and an index, the lambda forwards them to tagClickListener if
 * one was given.
 */
package com.obnevio.eldaren.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.room.entity.SolviraRelationNode
import com.evernote.android.room.entity.SolviraTagRecord
import com.obnevio.eldaren.widget.SolviraTagTextView

/**
 * Each row is a SolviraTagTextView built in code, with no layout inflation.
 */
class SolviraEditTagAdapter(
    private val mContext: Activity,
    private val addedTags: List<SolviraTagRecord>,
    val data: ArrayList<SolviraRelationNode>,
    val tagClickListener: ((record: SolviraTagRecord, position: Int) -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Adds nothing to the base holder; binding casts itemView back to SolviraTagTextView.
     */
    class VH(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(SolviraTagTextView(mContext))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as VH
        val record = data[position]
        (holder.itemView as? SolviraTagTextView)?.setTag(record, record.state) { tag, index ->
            tagClickListener?.invoke(tag!!, index)
        }
    }
}
