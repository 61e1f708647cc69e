/*
 * Scrolls the tag edit dialog's label list to each Int position that LiveData emits.
 */
package com.obnevio.eldaren.dialog

import androidx.lifecycle.Observer

internal class PositionObserver(private val dialog: TagEditDialog) : Observer<Any?> {
    override fun onChanged(value: Any?) {
        val position = value as Int
        dialog.scrollLabelTo(position)
    }
}
