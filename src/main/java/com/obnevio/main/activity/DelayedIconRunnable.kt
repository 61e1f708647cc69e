package com.obnevio.main.activity

/** Runs when the discovery tab's event icon period ends and puts the default icon back. */
internal class DelayedIconRunnable(private val activity: MainActivity) : Runnable {
    override fun run() {
        if (!activity.isFinishing) {
            activity.mainTabView.showDefaultIcon()
        }
    }
}
