/*
 * Fetches the promotion list and then, on the UI thread, stores the first promotion's pid in the
 * fragment and shows the dot view only if that pid differs from the value saved under
 * "PROMOTION_DOT".
 */
package com.obnevio.mine.fragment

import android.view.View
import android.widget.ImageView
import com.evernote.PreferenceHelper
import com.obnevio.eldaren.R
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import promotion.MarketingPromotions

class PromotionDotUpdater(private val fragment: MineFragment) : (AnkoAsyncContext<MineFragment>) -> Unit {

    override fun invoke(anko: AnkoAsyncContext<MineFragment>) {
        // Invoked with an Anko async context, so this fetch runs off the UI thread; an empty list
        // leaves the dot untouched.
        val result = MarketingPromotions.refreshPromotionList(fragment.account, EmptyCallback)
        if (result.isNotEmpty()) {
            anko.uiThread {
                fragment.promotionDot = result[0].pid.toInt()
                val dot = fragment.requireView().findViewById<ImageView>(R.id.dot)
                // The stored default is -1, so with nothing saved any other pid shows the dot;
                // e.g. saved 5, first pid 7 gives VISIBLE, pid 5 gives GONE.
                if (fragment.promotionDot != PreferenceHelper.getDefaultPreferences().getInt("PROMOTION_DOT", -1)) {
                    dot.visibility = View.VISIBLE
                } else {
                    dot.visibility = View.GONE
                }
            }
        }
    }
}
