/*
 * Supplies the footer row below the order history list by inflating one fixed layout and setting
 * no data on it. The base LoadStateAdapter already shows an item for some load states. On top of
 * those, this adapter also shows the footer once loading has finished and the end of pagination is
 * reached, so it appears at the bottom of a fully loaded list.
 */
package com.obnevio.eldaren.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.paging.LoadState
import androidx.paging.LoadStateAdapter
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.eldaren.R

class OrderHistoryFooterAdapter : LoadStateAdapter<RecyclerView.ViewHolder>() {

    inner class OrderHistoryFooterViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, loadState: LoadState)
            : RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_order_history_footer, parent, false)
        return OrderHistoryFooterViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, loadState: LoadState) {
        // This is only a cast; nothing in the footer depends on the load state.
        holder as OrderHistoryFooterViewHolder?
    }

    override fun displayLoadStateAsItem(loadState: LoadState): Boolean 
            = super.displayLoadStateAsItem(loadState)
            || loadState is LoadState.NotLoading && loadState.endOfPaginationReached

}
