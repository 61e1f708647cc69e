package com.obnevio.main.activity

/** Hides the discovery popup once it was shown the most times allowed. */
internal class PopupDismissRunnable(private val activity: MainActivity) : Runnable {
    override fun run() {
        activity.mainTabView.dismissPopup()
    }
}
