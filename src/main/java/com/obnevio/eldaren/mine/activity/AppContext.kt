/*
 * A callback that posts to the UI thread to mark the page loaded and then report the heat map
 * load.
 */
package com.obnevio.eldaren.mine.activity

internal class AppContext(
    private val activity: NewMineActivity
) : Function0<Unit> {
    override fun invoke() {
        activity.runOnUiThread {
            NewMineActivity.setPageLoaded(activity, true)
            NewMineActivity.onHeatMapPageLoaded(activity)
        }
    }
}
