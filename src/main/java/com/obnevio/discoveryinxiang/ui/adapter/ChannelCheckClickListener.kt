package com.obnevio.discoveryinxiang.ui.adapter

import android.view.View
import com.obnevio.discoveryinxiang.model.CategoryInfo

internal class ChannelCheckClickListener(private val adapter: EverHubAllChannelAdapter, private val position: Int, private val info: CategoryInfo) : View.OnClickListener {
    override fun onClick(view: View) {
        if (EverHubAllChannelAdapter.isEditMode(adapter)) {
            EverHubAllChannelAdapter.getListener(adapter)?.onItemClick(view, position, !EverHubAllChannelAdapter.isAddRemoveEnabled(adapter),info)
        } else {
            EverHubAllChannelAdapter.getListener(adapter)?.onRemoveAddClick(view, position,EverHubAllChannelAdapter.isAddRemoveEnabled(adapter), info)
        }
    }
}
