/*
 * An observer that passes a result code and an error model's service level, VIP flag, quota reset
 * days and cost to the paywall launcher.
 */
package com.obnevio.eldaren.mine.activity

import androidx.lifecycle.Observer
import com.obnevio.eldaren.export.model.ExportErrorModel
import app.eldaren.util.EldarenUtils

internal class ExportErrorObserver(
    private val activity: EldarenPreferencesActivity
) : Observer<Any> {
    override fun onChanged(it: Any) {
        // This is an unchecked cast: the pair's element types are not checked until first and
        // second are used.
        val pair: Pair<Int, ExportErrorModel> = it as Pair<Int, ExportErrorModel>
        EldarenUtils.launchPaywallByResult(
            activity,
            pair.first,
            pair.second.yxServiceLevel,
            pair.second.isYXSuperVip,
            pair.second.quotaResetDays,
            pair.second.costQuota
        )
    }
}
