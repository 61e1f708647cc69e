/*
 * Options for the widget settings dialog, each pairing a numeric value with the string resource
 * shown as its title.
 */
package com.obnevio.eldaren.popup

import com.obnevio.eldaren.R

enum class WidgetSettingChooseOption(val value: Int, val titleRes: Int) {
    COLLECTION_ALL(0, R.string.eldaren_widget_setting_range_all),
    COLLECTION_MONTH(30, R.string.eldaren_widget_setting_last_30),
    COLLECTION_WEEK(7, R.string.eldaren_widget_setting_last_7),

    /**
     * Count-based options, whose value matches the number in the title resource name.
     */
    NUMBER_3(3, R.string.eldaren_widget_setting_every_3),
    NUMBER_6(6, R.string.eldaren_widget_setting_every_6)
}
