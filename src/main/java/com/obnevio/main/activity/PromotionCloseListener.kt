package com.obnevio.main.activity

import android.view.View
import com.evernote.PreferenceHelper

/**
 * Closes the home promotion floating view. It stays closed for a day: the close time is kept and
 * the view is shown again by getHomeFragment once a day has passed.
 */
internal class PromotionCloseListener(private val activity: MainActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.promotionFloatingViewContainer.visibility = View.GONE
        PreferenceHelper.getDefaultPreferences().edit()
                .putBoolean(activity.promotionFloatingEnableKey, false)
                .putLong(activity.promotionFloatingTimeKey, System.currentTimeMillis())
                .apply()
    }
}
