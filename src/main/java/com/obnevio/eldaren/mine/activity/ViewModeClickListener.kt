/*
 * Opens the layout selection dialog from the preferences screen. It tracks the click and reads the
 * saved layout type, which becomes the dialog's preselected type. LayoutTypeSelectedCallback is
 * hooked in to handle the choice. A separate show event is tracked once show has been called.
 */
package com.obnevio.eldaren.mine.activity

import android.view.View
import com.evernote.Evernote
import com.obnevio.eldaren.mine.dialog.LayoutType
import com.obnevio.eldaren.mine.dialog.ViewModeDialog
import com.obnevio.eldaren.mine.dialog.ViewModeStyle
import com.obnevio.eldaren.util.EldarenTracker
import com.obnevio.eldaren.util.toLayoutType
import com.obnevio.utils.PrefUtil
import strings.StringBuilders as StringBuilderUtil

internal class ViewModeClickListener(private val activity: EldarenPreferencesActivity) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        val a = activity

        EldarenTracker.track {
            category = "preference_setting"
            action = "switch_view_click"
            page = "preference_setting"
            type = "click"
        }

        val context = Evernote.getAppContext()
        // The key must match the one in LayoutTypeSelectedCallback. A suffix is appended only when
        // SessionUtils.isLoggedIn passes; otherwise the key is just the prefix.
        val prefName = StringBuilderUtil.of("setting_view_mode", '_')
            .append(
                if (android.support.v4.media.session.SessionUtils.isLoggedIn("Global.accountManager()"))
                    androidx.appcompat.view.AccountLookupUtils.userIdText("Global.accountManager()")
                else ""
            ).toString()
        // STAGGERED_GRID is the fallback when the key holds no saved value, so the card layout is
        // preselected then.
        val layoutType = LayoutType.STAGGERED_GRID

        val selectedType = PrefUtil.getInt(context, prefName, layoutType.type).toLayoutType()

        // The when maps each LayoutType to itself, so type equals the saved one; since it is used
        // as a value with no else branch, any new LayoutType case must be listed here too.
        val type = when (selectedType) {
            LayoutType.LIST -> LayoutType.LIST
            LayoutType.STAGGERED_GRID -> layoutType
        }.type

        // The dialog receives the raw int type, and the chosen int comes back to
        // LayoutTypeSelectedCallback, which converts it with toLayoutType.
        ViewModeDialog(a, ViewModeStyle.SELECT_LAYOUT_STYLE, type).apply {
            setItemClickListener(LayoutTypeSelectedCallback(a))
            show()
        }

        // Logged after show returns, as a show event distinct from the click tracked above.
        EldarenTracker.track {
            category = "preference_setting"
            action = "switch_view_show"
            page = "preference_setting"
            this.type = "show"
        }
    }
}
