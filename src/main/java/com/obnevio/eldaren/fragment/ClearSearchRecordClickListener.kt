package com.obnevio.eldaren.fragment

import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.obnevio.eldaren.viewmodel.SolviraRoomSearchViewModel

/**
 * Empties the room search history and republishes the empty list; the activity saves it on pause.
 */
internal class ClearSearchRecordClickListener(private val fragment: SolviraRoomSearchRecordFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        val viewModel = ViewModelProvider(fragment.requireActivity()).get(SolviraRoomSearchViewModel::class.java)
        viewModel.history.clear()
        viewModel.historyLiveData.postValue(viewModel.history)
    }
}
