/*
 * Can be invoked from any thread; it posts to the UI thread to show the heat map and then refresh
 * it.
 */
package com.obnevio.eldaren.mine.activity

class MineRefreshAction(private val activity: MineActivity) : Function0<Unit> {

    override fun invoke() {
        activity.runOnUiThread {
            activity.setHeatMapVisible(true)
            activity.refreshHeatMap()
        }
    }

}
