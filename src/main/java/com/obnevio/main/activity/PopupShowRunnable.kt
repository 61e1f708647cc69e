package com.obnevio.main.activity

/** Shows the discovery popup over the tab bar (posted to the UI thread by the popup timer). */
internal class PopupShowRunnable(private val activity: MainActivity) : Runnable {
    override fun run() {
        activity.mainTabView.showPopup()
    }
}
