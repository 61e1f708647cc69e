/*
 * Draws the paging footer for the channel feed. While loading it shows loading text and a spinning
 * image. On error it hides the spinner and shows a message. NoMoreDataException counts as the end
 * of the data and shows the no-more text instead of the pull error. The single animator field
 * follows the footer's life: Loading creates it or starts it again, Error cancels it, and
 * recycling cancels it and clears it. The next Loading bind then builds a new animator on the
 * spinner that is bound at that time.
 */
package com.obnevio.discoveryinxiang.ui.adapter

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.paging.LoadState
import androidx.paging.LoadStateAdapter
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.eldaren.R
import paging.NoMoreDataException

class ChannelFooterAdapter : LoadStateAdapter<ChannelFooterAdapter.FooterViewHolder>() {
    /**
     * Shared by the adapter and built on the spinner bound at that time; later Loading binds
     * restart this same animator until the footer is recycled.
     */
    private var animator: ObjectAnimator? = null

    override fun onBindViewHolder(holder: FooterViewHolder, loadState: LoadState) {
        // LoadStateAdapter's default displayLoadStateAsItem only adds the footer row for Loading
        // and Error. The empty NotLoading branch leaves the view as it is.
        when (loadState) {
            is LoadState.Loading -> {
                holder.descText.setText(R.string.ever_hub_loading)
                holder.spinnerView.visibility = View.VISIBLE
                // Built only once per footer lifetime. A second Loading bind calls start again on
                // the existing animator, which restarts the turn from 0 degrees.
                if (animator == null) {
                    animator = ObjectAnimator.ofFloat(holder.spinnerView, View.ROTATION, 0.0f, 360.0f)
                    // One full turn per second, repeating until cancelled in the Error branch or on recycle.
                    animator?.repeatCount = ValueAnimator.INFINITE
                    animator?.duration = 1000
                }
                animator?.start()
            }
            is LoadState.Error -> {
                holder.spinnerView.visibility = View.GONE
                // Only this exception type means the list has ended. Every other error shows the
                // pull-error text.
                if (loadState.error is NoMoreDataException) {
                    holder.descText.setText(R.string.ever_hub_no_more)
                } else {
                    holder.descText.setText(R.string.notefeeds_pull_error)
                }
                // cancel keeps the object, so a later Loading bind can reuse it without creating a
                // new one.
                animator?.cancel()
            }
            is LoadState.NotLoading -> {
            }
        }
    }

    override fun onViewRecycled(holder: FooterViewHolder) {
        super.onViewRecycled(holder)
        // Clearing the field stops a later Loading bind from spinning a view that may now belong
        // to another holder.
        animator?.cancel()
        animator = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, loadState: LoadState): FooterViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.note_feeds_btm_desc, parent, false)
        return FooterViewHolder(itemView)
    }

    /**
     * Looks up both views once, so rebinding does not search the layout each time.
     */
    class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val descText: TextView = view.findViewById(R.id.desc)
        val spinnerView: ImageView = view.findViewById(R.id.loading_spinner)
    }
}
