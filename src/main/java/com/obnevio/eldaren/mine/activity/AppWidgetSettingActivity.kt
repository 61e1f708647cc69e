/*
 * Shows three values of the stored widget setting and opens a chooser for whichever one is tapped.
 * The settings live as JSON in Pref.WIDGET_SETTING_DATA. Each read parses that JSON with the
 * shared Gson, or uses a default WidgetSettingBean when the stored value is null or empty.
 * onCreate shows each value's title resource. showWidgetSettingDialog re-reads the preference, so
 * the chooser starts from the stored values rather than from what was loaded at creation.
 */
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
        // The base onCreate has already applied this override once; calling it again applies the
        // same main background colour.
        setStatusBarGrayBg()

        val settingJson = Pref.WIDGET_SETTING_DATA.value()
        // isNullOrEmpty covers a preference that was never saved, so the screen starts from
        // default values.
        val widgetSettingData: WidgetSettingBean = if (settingJson.isNullOrEmpty()) {
            WidgetSettingBean()
        } else {
            EldarenDatabase.gson.fromJson(settingJson, WidgetSettingBean::class.java)
        }

        // Replaces the class-name title that BaseTitleBarActivity.onCreate wrote into tv_title
        // from getTitleText.
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.mine_title_widget_setting)
        findViewById<TextView>(R.id.widget_setting_collection_review_time).text = getString(widgetSettingData.collectionReviewTime.titleRes)
        findViewById<TextView>(R.id.widget_setting_high_light_time).text = getString(widgetSettingData.highLightReviewTime.titleRes)
        findViewById<TextView>(R.id.widget_setting_high_light_total).text = getString(widgetSettingData.highLightReviewNum.titleRes)

        findViewById<TextView>(R.id.widget_setting_collection_review_time).setOnClickListener(CollectionReviewClickListener(this))
        findViewById<TextView>(R.id.widget_setting_high_light_time).setOnClickListener(HighLightTimeClickListener(this))
        findViewById<TextView>(R.id.widget_setting_high_light_total).setOnClickListener(HighLightNumberClickListener(this))

    }

//     重写BaseTitleBarActivity的setStatusBarGrayBg，使用kollector_main_bg作为状态栏颜色
    override fun setStatusBarGrayBg() {
        // Uses eldaren_main_bg in place of the base class's eldaren_base_bg_color.
        ActionBarUtils.applyWindowColors(this, resources.getColor(R.color.eldaren_main_bg))
    }

    /**
     * Reads the stored bean again instead of reusing onCreate's copy, so a value saved by an
     * earlier dialog is reflected. The chooser and its callback share this one bean instance.
     */
    fun showWidgetSettingDialog(widgetType: WidgetContentType, widgetUnit: WidgetRangeType) {
        val settingJson = Pref.WIDGET_SETTING_DATA.value()
        val widgetSettingData: WidgetSettingBean = if (settingJson.isNullOrEmpty()) {
            WidgetSettingBean()
        } else {
            EldarenDatabase.gson.fromJson(settingJson, WidgetSettingBean::class.java)
        }
        // WidgetSettingCallback changes only the field matching the type and range pair, then
        // writes the whole bean back.
        WidgetSettingChooseDialog(
            this, widgetType, widgetUnit, widgetSettingData,
            WidgetSettingCallback(this, widgetType, widgetSettingData, widgetUnit)
        ).show()
    }
}

