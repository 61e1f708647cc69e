/*
 * Shows Paging load state as a header row above a paged list, using an inflated
 * eldaren_header_layout. Loading shows the progress bar with the loading text taken from the
 * view's own context, NotLoading hides the bar and clears the text, and Error leaves whatever the
 * row showed before. It has no end-of-pagination handling, so reaching the end looks the same as
 * any other NotLoading state.
 */
package com.obnevio.eldaren.mine.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.paging.LoadState
import androidx.paging.LoadStateAdapter
import androidx.recyclerview.widget.RecyclerView

import com.obnevio.eldaren.R

import logging.Logger2

class HeaderLoadAdapter: LoadStateAdapter<RecyclerView.ViewHolder>() {

    /**
     * The cast holds because onCreateViewHolder only returns HeaderLoadHolder; any other holder
     * type would throw ClassCastException.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, loadState: LoadState) {
        (holder as HeaderLoadHolder).apply {
            if (Logger2.isLoggable(3, null)) {
                Logger2.log(3, null, null, "app_router" + "addCollection: HeaderLoadAdapter onBindViewHolder loadState=$loadState")
            }
            when (loadState) {
                is LoadState.Loading -> {
                    itemView.findViewById<ProgressBar>(R.id.pb_loading).isVisible = true
                    itemView.findViewById<TextView>(R.id.tv_loading_tip).text =
                    itemView.context.getString(R.string.eldaren_loading)
                }
                is LoadState.Error -> {

                }
                is LoadState.NotLoading -> {
                    itemView.findViewById<ProgressBar>(R.id.pb_loading).isVisible = false
                    itemView.findViewById<TextView>(R.id.tv_loading_tip).text = ""
                }
            }
        }
    }

    /**
     * loadState is ignored here; one layout serves every state and bind fills it in.
     */
    override fun onCreateViewHolder(parent: ViewGroup, loadState: LoadState): RecyclerView.ViewHolder {
        return HeaderLoadHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.eldaren_header_layout, parent, false)
        )
    }

    inner class HeaderLoadHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
