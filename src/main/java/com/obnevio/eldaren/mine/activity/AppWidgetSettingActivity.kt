package com.obnevio.eldaren.mine.activity

import android.os.Bundle
import android.widget.TextView
import com.evernote.Pref
import com.evernote.android.room.EldarenDatabase
import com.evernote.util.ActionBarUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.popup.WidgetContentType
import com.obnevio.eldaren.popup.WidgetRangeType
import com.obnevio.eldaren.popup.WidgetSettingChooseDialog
import app.util.AppUtils.logInfo
import eldaren.model.WidgetSettingBean

class AppWidgetSettingActivity : BaseTitleBarActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_layout_setting_widget_app
    }

    override fun getTitleText(): String {
        return "AppWidgetSettingActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStatusBarGrayBg()

        // A missing or empty preference falls back to a default WidgetSettingBean.
        val settingJson = Pref.WIDGET_SETTING_DATA.value
        val widgetSettingData: WidgetSettingBean = if (settingJson.isNullOrEmpty()) {
            WidgetSettingBean()
        } else {
            EldarenDatabase.gson.fromJson(settingJson, WidgetSettingBean::class.java)
        }

        // Replaces the title the base class set from getTitleText.
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.mine_title_widget_setting)
        findViewById<TextView>(R.id.widget_setting_collection_review_time).text = getString(widgetSettingData.getCollectionReviewTime().titleRes)
        findViewById<TextView>(R.id.widget_setting_high_light_time).text = getString(widgetSettingData.getHighLightReviewTime().titleRes)
        findViewById<TextView>(R.id.widget_setting_high_light_total).text = getString(widgetSettingData.getHighLightReviewNum().titleRes)

        // Each row opens the chooser for its content type and range type.
        findViewById<TextView>(R.id.widget_setting_collection_review_time).setOnClickListener { showWidgetSettingDialog(this, WidgetContentType.CollectionReview, WidgetRangeType.ReviewTime) }
        findViewById<TextView>(R.id.widget_setting_high_light_time).setOnClickListener { showWidgetSettingDialog(this, WidgetContentType.HighLightNote, WidgetRangeType.ReviewTime) }
        findViewById<TextView>(R.id.widget_setting_high_light_total).setOnClickListener { showWidgetSettingDialog(this, WidgetContentType.HighLightNote, WidgetRangeType.ReviewNum) }

    }

//     重写BaseTitleBarActivity的setStatusBarGrayBg，使用kollector_main_bg作为状态栏颜色
    override fun setStatusBarGrayBg() {
        // This override also runs from BaseTitleBarActivity.onCreate, so the base colour is never
        // applied here.
        ActionBarUtils.applyWindowColors(this, resources.getColor(R.color.eldaren_main_bg))
    }


}


private fun showWidgetSettingDialog(
        activity: AppWidgetSettingActivity,
        widgetType: WidgetContentType,
        widgetUnit: WidgetRangeType
) {

    // Re-read on every open so values saved by an earlier dialog are shown.
    val settingJson = Pref.WIDGET_SETTING_DATA.value
    val widgetSettingData: WidgetSettingBean = if (settingJson.isNullOrEmpty()) {
        WidgetSettingBean()
    } else {
        EldarenDatabase.gson.fromJson(settingJson, WidgetSettingBean::class.java)
    }

    // Only the field matching the type and range pair changes. The whole bean is then written
    // back, replacing the stored JSON. num and isReviewAll are used only for HighLightNote with
    // ReviewNum.
    val callback: ((time: Int, num: Int, isReviewAll: Boolean) -> Unit) = { time, num, isReviewAll ->
        when (widgetType) {
            WidgetContentType.CollectionReview -> {
                when (widgetUnit) {
                    WidgetRangeType.ReviewTime -> {
                        widgetSettingData.reviewCollectionTime = time
                    }
                    else -> {
                    }
                }
            }

            WidgetContentType.HighLightNote -> {
                when (widgetUnit) {
                    WidgetRangeType.ReviewTime -> {
                        widgetSettingData.reviewHighLightTime = time
                    }
                    WidgetRangeType.ReviewNum -> {
                        widgetSettingData.highLightReviewNum = num
                        widgetSettingData.isReviewAllHighLight = isReviewAll
                    }
                    else -> {
                    }
                }
            }
            else -> {
            }
        }
        Pref.WIDGET_SETTING_DATA.putValue(EldarenDatabase.gson.toJson(widgetSettingData).also { logInfo("dataSetting $it") })
    }

    WidgetSettingChooseDialog(activity, widgetType, widgetUnit, widgetSettingData, callback).show()
}
