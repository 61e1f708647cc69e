package com.obnevio.shortcut

import app.shortcut.ShortcutItem
import com.evernote.util.ConnectionHelper
import kotlin.jvm.internal.Ref

/**
 * 删除快捷方式的回调
 *
 * 每删除一个快捷方式，就把它从列表中移除并计数，
 * 全部删除完成后通知 fragment。
 *
 * @property fragment 快捷方式列表对应的Fragment
 * @property shortcut 被删除的快捷方式item
 * @property currentCount 已完成删除的个数
 * @property shortcuts 需要删除的快捷方式列表
 */
class ShortcutDeleteCallback(
    private val fragment: ShortcutListFragment,
    private val shortcut: ShortcutItem,
    private val currentCount: Ref.IntRef,
    private val shortcuts: ArrayList<ShortcutItem>
) : ConnectionHelper.ConnectionListener {
    override fun onComplete() {
        fragment.shortcutList.remove(shortcut)
        fragment.selectedShortcuts.remove(shortcut)
        if (++currentCount.element == shortcuts.size) {
            fragment.onAllDeleted()
        }
    }
}
