/*
 * Routes a channel check tap by the adapter's editMode: in edit mode it reports an item click with
 * addRemoveEnabled inverted, otherwise a remove/add click with the flag unchanged.
 */
package com.obnevio.discoveryinxiang.ui.adapter

import android.view.View
import com.obnevio.discoveryinxiang.model.CategoryInfo

internal class ChannelCheckClickListener(private val adapter: EverHubAllChannelAdapter, private val position: Int, private val info: CategoryInfo) : View.OnClickListener {
    override fun onClick(view: View) {
        if (adapter.editMode) {
            adapter.listener?.onItemClick(view, position, !adapter.addRemoveEnabled,info)
        } else {
            adapter.listener?.onRemoveAddClick(view, position,adapter.addRemoveEnabled, info)
        }
    }
}
