/*
 * Applies an option chosen in the widget setting dialog. It writes the option's title to the
 * matching TextView and stores the option in the matching WidgetSettingBean field. It then saves
 * the whole bean as JSON in Pref.WIDGET_SETTING_DATA.
 */
package com.obnevio.eldaren.mine.activity

import android.widget.TextView
import com.evernote.Pref
import com.evernote.android.room.EldarenDatabase
import com.obnevio.eldaren.R
import com.obnevio.eldaren.popup.WidgetContentType
import com.obnevio.eldaren.popup.WidgetRangeType
import com.obnevio.eldaren.popup.WidgetSettingChooseOption
import eldaren.model.WidgetSettingBean

class WidgetSettingCallback(
    private val activity: AppWidgetSettingActivity,
    private val widgetTyp: WidgetContentType,
    private val widgetSetting: WidgetSettingBean,
    private val widgetUnit: WidgetRangeType)
    : Function1<WidgetSettingChooseOption, Unit> {

    override fun invoke(it: WidgetSettingChooseOption) {
        // Collection review ignores widgetUnit; for other content types, the unit chooses between
        // the highlight time field and the highlight count field.
        if (widgetTyp == WidgetContentType.COLLECTION_REVIEW) {
            activity.findViewById<TextView>(R.id.widget_setting_collection_review_time).text = activity.getString(it.titleRes)
            widgetSetting.collectionReviewTime = it
        } else {
            when (widgetUnit) {
                WidgetRangeType.TIME -> {
                    activity.findViewById<TextView>(R.id.widget_setting_high_light_time).text = activity.getString(it.titleRes)
                    widgetSetting.highLightReviewTime = it
                }
                WidgetRangeType.NUMBER -> {
                    activity.findViewById<TextView>(R.id.widget_setting_high_light_total).text = activity.getString(it.titleRes)
                    widgetSetting.highLightReviewNum = it
                }
                else -> {
                }
            }
        }
        // The save runs on every branch, including a unit other than TIME or NUMBER, so the bean
        // is written even when no field changed.
        Pref.WIDGET_SETTING_DATA.set(EldarenDatabase.gson.toJson(widgetSetting))
    }
}
