/*
 * Dialog that picks a widget setting. In onCreate it builds the option list from the range type
 * and shows it in a RecyclerView. The adapter's click callback is a
 * WidgetSettingChooseDialogAction created with this dialog and the same list, while onSelect stays
 * available to callers as a public property.
 */
package com.obnevio.eldaren.popup

import android.app.Activity
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.eldaren.R
import com.obnevio.eldaren.R.id as ViewIds
import com.obnevio.share.dialog.ShareBaseDialog
import eldaren.model.WidgetSettingBean

class WidgetSettingChooseDialog( private val activity: Activity,
                                 contentType: WidgetContentType,
                                 private val type: WidgetRangeType,
                                 bean: WidgetSettingBean,
                                 val onSelect: (option: WidgetSettingChooseOption) -> Unit): ShareBaseDialog(activity) {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    init {
        // Registers the activity as the dialog's owner as soon as the dialog is constructed.
        setOwnerActivity(activity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_widget_setting_choose)
        val options = arrayListOf<WidgetSettingChooseOption>()
        // TIME gives three options in the order all, month, week; every other range type gives the
        // two options NUMBER_3 and NUMBER_6.
        if (this.type == WidgetRangeType.TIME) {
            options.add(WidgetSettingChooseOption.COLLECTION_ALL)
            options.add(WidgetSettingChooseOption.COLLECTION_MONTH)
            options.add(WidgetSettingChooseOption.COLLECTION_WEEK)
        } else {
            options.add(WidgetSettingChooseOption.NUMBER_3)
            options.add(WidgetSettingChooseOption.NUMBER_6)
        }

        // This lookup must follow setContentView, and the non-null assertion throws if the layout
        // has no view with this ID.
        findViewById<RecyclerView>(ViewIds.rv_widget_setting_choose)!!.apply {
            layoutManager = LinearLayoutManager(context)
            // The same options list is given to both the adapter and the click action.
            adapter = WidgetSettingChooseAdapter(activity, options, WidgetSettingChooseDialogAction(this@WidgetSettingChooseDialog,options))
        }
    }
}
