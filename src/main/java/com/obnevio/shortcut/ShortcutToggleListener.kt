/*
 * On click, leaves edit mode if the fragment is editing and tells the adapter; outside edit mode a
 * click does nothing.
 */
package com.obnevio.shortcut

import android.view.View

/**
 * 编辑态下点击时关闭编辑模式的监听
 *
 * @property fragment 快捷方式列表对应的Fragment
 */
internal class ShortcutToggleListener(
    private val fragment: ShortcutListFragment
) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (fragment.isEditing) {
            fragment.isEditing = !fragment.isEditing
            fragment.adapter.updateEditMode(fragment.isEditing)
        }
    }
}
