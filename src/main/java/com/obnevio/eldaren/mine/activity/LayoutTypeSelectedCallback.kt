/*
 * Handles a layout choice from the view-mode dialog. The chosen int becomes a LayoutType, and the
 * switch is tracked. The type is then saved to preferences under a per-account key, and a
 * LayoutManagerInfo is posted on the bus for subscribers. Finally the tv_view_mode label on the
 * preferences screen is updated. ViewModeClickListener installs this callback and reads the same
 * key to preselect the dialog.
 */
package com.obnevio.eldaren.mine.activity

import android.widget.TextView
import com.evernote.Evernote
import com.obnevio.eldaren.R
import com.obnevio.eldaren.mine.bean.LayoutManagerInfo
import com.obnevio.eldaren.mine.dialog.LayoutType
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.util.toLayoutType
import com.obnevio.utils.PrefUtil
import bus.RxBus as EventBus
import strings.StringBuilders as StringBuilderUtil

internal class LayoutTypeSelectedCallback(private val activity: EldarenPreferencesActivity) : (Int) -> Unit {
    override fun invoke(type: Int) {

        val layoutType = type.toLayoutType()
        EldarenTracker.track {
            category = "switch_view"
            // Only STAGGERED_GRID is reported as card view; every other type is reported as list
            // view.
            action = if (layoutType == LayoutType.STAGGERED_GRID) "card_view_click" else "list_view_click"
            page = "preference_setting"
            this.type = "click"
        }

        // If this key drifts from the one ViewModeClickListener reads, the saved choice will not
        // be preselected next time.
        val prefName = StringBuilderUtil.of("setting_view_mode", '_')
            .append(
                if (android.support.v4.media.session.SessionUtils.isLoggedIn("Global.accountManager()"))
                    androidx.appcompat.view.AccountLookupUtils.userIdText("Global.accountManager()")
                else ""
            ).toString()

        PrefUtil.putInt(
            Evernote.getAppContext(),
            prefName,
            layoutType.type
        )

        // Posted after saving, so subscribers that read the preference see the new value.
        EventBus.getInstance().post(LayoutManagerInfo(layoutType))

        activity.findViewById<TextView>(R.id.tv_view_mode).text =
            activity.getModeLabel(layoutType)
    }
}
