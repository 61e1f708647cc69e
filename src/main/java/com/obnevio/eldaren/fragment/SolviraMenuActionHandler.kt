/*
 * Sends a clicked long-press popup item to the fragment's delegate for one note. The label, edit
 * and delete actions also get the label held in a shared mutable reference. The reference is read
 * only at click time, so its owner may change it after the handler is built. Items other than the
 * five handled ones are ignored.
 */
package com.obnevio.eldaren.fragment

import com.evernote.android.room.entity.Solvira
import com.obnevio.eldaren.popup.SolviraLongClickPopView
import kotlin.jvm.internal.Ref

/**
 * 长按弹窗菜单点击的分发：根据菜单项将操作转给 Fragment 的代理。
 */
internal class SolviraMenuActionHandler(
    private val fragment: SolviraBaseFragment,
    private val solvira: Solvira,
    private val pressMenuLabel: Ref.ObjectRef<String>
) : (SolviraLongClickPopView.MenuItem) -> Unit {

    /**
     * The delegate is fetched from the fragment again on every click instead of being cached in
     * the handler.
     */
    override fun invoke(itemId: SolviraLongClickPopView.MenuItem) {
        when (itemId) {
            SolviraLongClickPopView.MenuItem.MENU_STAR -> {
                SolviraBaseFragment.obtainDelegate(fragment).onStar(solvira)
            }
            SolviraLongClickPopView.MenuItem.MENU_LABEL -> {
                SolviraBaseFragment.obtainDelegate(fragment).onLabel(solvira, pressMenuLabel.element)
            }
            SolviraLongClickPopView.MenuItem.MENU_EDITOR -> {
                SolviraBaseFragment.obtainDelegate(fragment).onEdit(solvira, pressMenuLabel.element)
            }
            SolviraLongClickPopView.MenuItem.MENU_FILE -> {
                SolviraBaseFragment.obtainDelegate(fragment).onFile(solvira)
            }
            SolviraLongClickPopView.MenuItem.MENU_DELETE -> {
                SolviraBaseFragment.obtainDelegate(fragment).onDelete(solvira, pressMenuLabel.element)
            }
            else -> {}
        }
    }
}
