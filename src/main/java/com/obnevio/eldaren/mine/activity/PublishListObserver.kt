package com.obnevio.eldaren.mine.activity

import androidx.lifecycle.Observer

class PublishListObserver(private val activity: PublishSettingsActivity) : Observer<List<Any?>> {

    override fun onChanged(it: List<Any?>) {
        // Each emission rebinds the full list, with no diffing here.
        activity.bindCollectorInfo(it)
    }

}
