package com.evernote.client

import com.evernote.Evernote
import com.evernote.PreferenceHelper

/**
 * The marketing promotion banner shown at the top of the home screen. The current banner is kept
 * in the package preferences; a view that shows it is told through Callback when it changes.
 */
class MarketingPromotionCard(
    val bannerId: Long,
    val title: String?,
    val linkUrl: String?,
    val imageUrl: String?,
    val darkImageUrl: String?
) {

    /** Kept by the shared AccountRegistry, which calls it when the banner changes. */
    interface Callback : AccountRegistry.Callback

    companion object {
        private const val KEY_ID = "marketing_top_banner_id"
        private const val KEY_TITLE = "marketing_top_banner_title"
        private const val KEY_LINK = "marketing_top_banner_link"
        private const val KEY_IMAGE = "marketing_top_banner_image"
        private const val KEY_DARK_IMAGE = "marketing_top_banner_dark_image"

        private fun prefs() = PreferenceHelper.getPackagePreferences(Evernote.getAppContext())

        /**
         * @return the stored top banner; one with no image when none was stored
         */
        @JvmStatic
        fun getTopBannerInstance(): MarketingPromotionCard = prefs().let {
            MarketingPromotionCard(
                it.getLong(KEY_ID, 0L),
                it.getString(KEY_TITLE, null),
                it.getString(KEY_LINK, null),
                it.getString(KEY_IMAGE, null),
                it.getString(KEY_DARK_IMAGE, null)
            )
        }
    }
}
