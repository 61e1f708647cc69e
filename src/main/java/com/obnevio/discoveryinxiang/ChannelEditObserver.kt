/*
 * Reacts to the edit-mode LiveData, whose values are cast to Boolean. Each change swaps the done
 * button text between the edit and cancel-edit strings and shows the drag tip only in edit mode.
 * It then passes the same flag to both the collected adapter and the channel adapter, so the two
 * lists always enter and leave edit mode together.
 */
package com.obnevio.discoveryinxiang

import android.view.View
import androidx.lifecycle.Observer
import com.obnevio.eldaren.R
import com.obnevio.eldaren.databinding.ActivityEverhubAllChannelBinding

/**
 * @package:com.obnevio.discoveryinxiang
 * @file:ChannelEditObserver.kt
 */
internal class ChannelEditObserver<T>(
        private val fragment: EverHubAllChannelFragment,
        private val binding: ActivityEverhubAllChannelBinding
) :
        Observer<T> {
    override fun onChanged(t: T) {
        val isEditMode = t as Boolean
        binding.doneText.apply {
            text = if (isEditMode) fragment.getString(R.string.ever_hub_all_channel_cancel_edit) else fragment.getString(
                    R.string.ever_hub_all_channel_edit
            )
        }
        binding.dragTipText.visibility = if (isEditMode) View.VISIBLE else View.GONE
        fragment.collectedAdapter().setEditMode(isEditMode)
        fragment.channelAdapter().setEditMode(isEditMode)
    }
}
