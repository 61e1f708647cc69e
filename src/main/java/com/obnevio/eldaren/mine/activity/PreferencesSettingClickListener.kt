/*
 * Lets the settings screen navigate to the preferences screen, building the intent through
 * AppUtils.
 */
package com.obnevio.eldaren.mine.activity

import android.view.View
import com.obnevio.eldaren.util.EldarenTracker
import app.util.AppUtils

internal class PreferencesSettingClickListener(
    private val activity: SettingActivity
) : View.OnClickListener {
    /**
     * Opens EldarenPreferencesActivity first, then records the click with SettingsAnalyticsAction.
     */
    override fun onClick(v: View) {
        activity.startActivity(
            AppUtils.createIntent(
                activity,
                EldarenPreferencesActivity::class.java
            )
        )

        // Tracking runs only after startActivity returns, so if the launch throws, no event is
        // recorded.
        EldarenTracker.track(SettingsAnalyticsAction)
    }
}
