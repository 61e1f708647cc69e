/*
 * Shows Paging load state as a footer row below a paged list. Each holder's view is a
 * RefreshFooterView built from the activity rather than inflated, and bind finds its progress bar
 * and tip text by id inside it. Loading shows the spinner and the loading text; NotLoading hides
 * both and, once the end of pagination is reached, marks the footer as having no more data; Error
 * leaves the views as they were.
 */
package com.obnevio.eldaren.mine.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.paging.LoadState
import androidx.paging.LoadStateAdapter
import androidx.recyclerview.widget.RecyclerView

import com.obnevio.eldaren.R
import com.obnevio.eldaren.widget.smart_refresh.RefreshFooterView

import logging.Logger2

class FooterLoadAdapter(private val activity: Activity) : LoadStateAdapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, loadState: LoadState) {
        (holder as FooterLoadHolder).apply {
            // The log message string is only built when Logger2 reports that level as loggable.
            if (Logger2.isLoggable(3, null)) {
                Logger2.log(3, null, null, "app_router" + "addCollection: FooterLoadAdapter onBindViewHolder loadState=$loadState")
            }
            when (loadState) {
                is LoadState.Loading -> {
                    itemView.findViewById<ProgressBar>(R.id.pb_loading).isVisible = true
                    itemView.findViewById<TextView>(R.id.tv_loading_tip).text =
                        activity.getText(R.string.eldaren_loading)
                }
                is LoadState.Error -> {

                }
                is LoadState.NotLoading -> {
                    // NotLoading with endOfPaginationReached false only clears the spinner and
                    // text, leaving any earlier no-more-data flag as it was.
                    if (loadState.endOfPaginationReached) {
                        // This check always passes, because onCreateViewHolder only creates
                        // RefreshFooterView items.
                        if (itemView is RefreshFooterView) {
                            (itemView as RefreshFooterView).setNoMoreData(true)
                        }
                    }
                    itemView.findViewById<ProgressBar>(R.id.pb_loading).isVisible = false
                    itemView.findViewById<TextView>(R.id.tv_loading_tip).text =""
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, loadState: LoadState): RecyclerView.ViewHolder {
        return FooterLoadHolder(
            RefreshFooterView(activity)
        )
    }

    inner class FooterLoadHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
