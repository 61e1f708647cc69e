package com.obnevio.discoveryinxiang

import android.view.View
import androidx.lifecycle.Observer
import com.evernote.util.ToastUtils
import com.obnevio.discoveryinxiang.viewmodel.DataStatus
import com.obnevio.discoveryinxiang.viewmodel.LoadStatus
import com.obnevio.discoveryinxiang.viewmodel.NotifyItem
import com.obnevio.eldaren.databinding.ActivityEverhubAllChannelBinding
import com.obnevio.eldaren.R

/**
 * Redraws the channel whose reminder mark changed, in the list it belongs to.
 */
internal class AllChannelNotifyObserver(private val fragment: EverHubAllChannelFragment) : Observer<NotifyItem> {
    override fun onChanged(item: NotifyItem) {
        val adapter = if (item.isMyChannel) fragment.collectedAdapter() else fragment.channelAdapter()
        adapter.notifyItemChanged(item.position)
    }
}

/**
 * Shows each list's empty text while that list has no channel.
 */
internal class AllChannelEmptyStateObserver(
    private val fragment: EverHubAllChannelFragment,
    private val binding: ActivityEverhubAllChannelBinding
) : Observer<DataStatus> {
    override fun onChanged(status: DataStatus) {
        binding.myEmptyText.visibility = if (status.myChannelEmpty) View.VISIBLE else View.GONE
        binding.otherEmptyText.visibility = if (status.otherEmpty) View.VISIBLE else View.GONE
    }
}

/**
 * Keeps the progress dialog up while the channels are saved, and tells of a failed save.
 */
internal class AllChannelSaveErrorObserver(private val fragment: EverHubAllChannelFragment) : Observer<LoadStatus> {
    override fun onChanged(status: LoadStatus) {
        val dialog = fragment.getProgressDialog()
        when (status) {
            LoadStatus.PROCESSING -> if (!dialog.isShowing) dialog.show()
            LoadStatus.FAILURE -> {
                if (dialog.isShowing) dialog.dismiss()
                ToastUtils.showLong(R.string.generic_communications_error)
            }
            else -> if (dialog.isShowing) dialog.dismiss()
        }
    }
}

/**
 * Shows the network error view when loading the channels failed, and hides it otherwise.
 */
internal class AllChannelNetErrorObserver(
    private val fragment: EverHubAllChannelFragment,
    private val binding: ActivityEverhubAllChannelBinding
) : Observer<LoadStatus> {
    override fun onChanged(status: LoadStatus) {
        binding.netErrorGroup.visibility = if (status == LoadStatus.FAILURE) View.VISIBLE else View.GONE
    }
}
