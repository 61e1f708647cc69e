/*
 * Fetches the marketing card in the background and, if one comes back, fills the promotion icon
 * and title on the UI thread. Each part is hidden when its source string is null or empty, so a
 * card with text but no icon shows only the title.
 */
package com.obnevio.mine.fragment

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.obnevio.eldaren.R
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import promotion.MarketingPromotions

class PromotionViewUpdater(private val fragment: MineFragment) : (AnkoAsyncContext<MineFragment>) -> Unit {

    override fun invoke(anko: AnkoAsyncContext<MineFragment>) {
        // A null card returns before any UI work, leaving the icon and title as they were.
        val mPromotions = MarketingPromotions.refreshMarketingCard(fragment.account) ?: return
        anko.uiThread {
            val view = fragment.requireView()

            val promotionIcon = view.findViewById<ImageView>(R.id.promotion_icon)
            // TextUtils.isEmpty treats null and "" alike, so either hides the icon.
            if (TextUtils.isEmpty(mPromotions.x2icon)) {
                promotionIcon.visibility = View.GONE
            } else {
                promotionIcon.visibility = View.VISIBLE
                Glide.with(promotionIcon).load(mPromotions.x2icon).into(promotionIcon)
            }

            val promotionTitle = view.findViewById<TextView>(R.id.promotion_title)
            if (TextUtils.isEmpty(mPromotions.text)) {
                promotionTitle.visibility = View.GONE
            } else {
                promotionTitle.visibility = View.VISIBLE
                promotionTitle.text = mPromotions.text
            }
        }
    }
}
