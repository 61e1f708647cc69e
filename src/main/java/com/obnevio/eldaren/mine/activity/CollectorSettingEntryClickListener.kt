package com.obnevio.eldaren.mine.activity

import android.view.View

/**
 * Collector settings row: arms loggedIn and asks whether the user has a collection;
 * SettingCollectionObserver then opens the publish settings or shows a hint.
 */
internal class CollectorSettingEntryClickListener(private val activity: SettingActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.loggedIn = true
        activity.mineViewModel.checkMyCollectorInfo()
    }
}
