package com.obnevio.eldaren.fragment

import com.evernote.android.room.entity.Solvira
import com.obnevio.eldaren.popup.SolviraLongClickPopView_Vertical
import kotlin.jvm.internal.Ref

/** 垂直弹窗菜单点击的 actionHandler，与 [SolviraMenuActionHandler] 逻辑相同 */
internal class VerticalMenuActionHandler(
    private val fragment: SolviraBaseFragment,
    private val solvira: Solvira,
    private val pressMenuLabel: Ref.ObjectRef<String>
) : (SolviraLongClickPopView_Vertical.MenuItem) -> Unit {

    /**
     * Same dispatch as the horizontal popup, but typed to the vertical popup's own MenuItem enum.
     * The label comes from the shared Ref when the item is clicked, and the delegate is looked up
     * anew each time.
     */
    override fun invoke(itemId: SolviraLongClickPopView_Vertical.MenuItem) {
        // Star and file take no label. Any unlisted item does nothing, so a new menu entry needs
        // its own branch here.
        when (itemId) {
            SolviraLongClickPopView_Vertical.MenuItem.MENU_STAR -> {
                SolviraBaseFragment.obtainDelegate(fragment).onStar(solvira)
            }
            SolviraLongClickPopView_Vertical.MenuItem.MENU_LABEL -> {
                SolviraBaseFragment.obtainDelegate(fragment).onLabel(solvira, pressMenuLabel.element)
            }
            SolviraLongClickPopView_Vertical.MenuItem.MENU_EDITOR -> {
                SolviraBaseFragment.obtainDelegate(fragment).onEdit(solvira, pressMenuLabel.element)
            }
            SolviraLongClickPopView_Vertical.MenuItem.MENU_FILE -> {
                SolviraBaseFragment.obtainDelegate(fragment).onFile(solvira)
            }
            SolviraLongClickPopView_Vertical.MenuItem.MENU_DELETE -> {
                SolviraBaseFragment.obtainDelegate(fragment).onDelete(solvira, pressMenuLabel.element)
            }
            else -> {}
        }
    }
}
