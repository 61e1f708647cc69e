/*
 * Forwards a channel tap to the adapter's listener as an item click, passing the inverse of
 * addRemoveEnabled; with no listener set, nothing happens.
 */
package com.obnevio.discoveryinxiang.ui.adapter

import android.view.View
import com.obnevio.discoveryinxiang.model.CategoryInfo

internal class AllChannelClickListener(private val adapter: EverHubAllChannelAdapter, private val position: Int, private val info: CategoryInfo) : View.OnClickListener {
    override fun onClick(view: View) {
        adapter.listener?.onItemClick(view, position, !adapter.addRemoveEnabled, info)
    }
}
