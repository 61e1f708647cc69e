/*
 * Fills a tracker event recording that settings were shown on the gallery detail page. The single
 * shared instance keeps no state.
 */
package com.obnevio.eldaren.activity

import com.obnevio.eldaren.util.EldarenTracker

internal object SettingsShowAction :
    (EldarenTracker.EldarenTrackParam.Builder) -> Unit {
    override fun invoke(builder: EldarenTracker.EldarenTrackParam.Builder) {
        with(builder) {
            category = "my_gallery_detail"
            action = "settings_show"
            label = "my_gallery_detail"
            type = "show"
        }
    }
}
