/*
 * Click listener bound to one option; a click passes that option to the adapter's onItemClick
 * callback.
 */
package com.obnevio.eldaren.popup

import android.view.View

internal class WidgetSettingChooseItemListener(
    private val adapter: WidgetSettingChooseAdapter,
    private val option: WidgetSettingChooseOption
) : View.OnClickListener {
    override fun onClick(view: View) {
        // When onItemClick is null, the click does nothing.
        adapter.onItemClick?.invoke(option)
    }
}
