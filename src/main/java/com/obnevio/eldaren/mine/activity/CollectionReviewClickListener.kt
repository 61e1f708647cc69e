/*
 * Opens the activity's widget setting dialog for collection-review content with a time range on
 * each click; the clicked view is ignored.
 */
package com.obnevio.eldaren.mine.activity

import android.view.View
import com.obnevio.eldaren.popup.WidgetContentType
import com.obnevio.eldaren.popup.WidgetRangeType

class CollectionReviewClickListener(private val activity: AppWidgetSettingActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        activity.showWidgetSettingDialog(WidgetContentType.COLLECTION_REVIEW, WidgetRangeType.TIME)
    }
}
