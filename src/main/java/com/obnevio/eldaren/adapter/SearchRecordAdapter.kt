/*
 * Lists search records by name. A tap on the row reports the record's name to clickListener, and a
 * tap on its delete icon reports it to deleteListener; both callbacks can be swapped at any time.
 * The list changes through replaceRecords and clearRecords, and each of them redraws the whole
 * list.
 */
package com.obnevio.eldaren.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.SearchRecordBean

@SuppressLint("NotifyDataSetChanged")
class SearchRecordAdapter(
    var clickListener: ((View, String) -> Unit)? = null,
    var deleteListener: ((View, String) -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Being internal and mutable, the list can also be changed from elsewhere in the module, but
     * such a change needs its own notify call before it shows.
     */
    internal val records: MutableList<SearchRecordBean> by lazy {
        ArrayList<SearchRecordBean>()
    }

    override fun getItemCount(): Int {
        return records.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val searchRecordViewHolder = holder as SearchRecordViewHolder
        val record = records[position]
        with(searchRecordViewHolder) {
            val search = this.itemView.findViewById<AppCompatTextView>(R.id.tv_record_name)
            search.text = record.name
            // The name is read from records at tap time rather than captured at bind time, so it
            // reflects the list as it stands when tapped.
            searchRecordViewHolder.itemView.setOnClickListener {
                clickListener?.invoke(it, records[position].name)
            }
            this.itemView.findViewById<AppCompatImageView>(R.id.iv_delete).setOnClickListener {
                deleteListener?.invoke(it, records[position].name)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return SearchRecordViewHolder(
            LayoutInflater.from(
                parent.context
            ).inflate(R.layout.item_search_record_layout, parent, false
            )
        )
    }

    /**
     * An empty argument still clears the list and triggers a refresh, which is different from
     * clearRecords.
     */
    fun replaceRecords(records: List<SearchRecordBean>) {
        with(this.records) {
            clear()
            addAll(records)
            notifyDataSetChanged()
        }
    }

    fun clearRecords() {
        // When the list is already empty, the method returns without a redundant refresh.
        if (records.size <= 0) {
            return
        }
        with(this.records) {
            clear()
            notifyDataSetChanged()
        }
    }
}
