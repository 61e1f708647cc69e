/*
 * Forwards any click to the linked-graph fragment's menu popup with the argument 2.
 */
package com.obnevio.jalnolix.ui

import android.view.View

internal class LinkedGraphClickListener(private val fragment: NoteLinkedGraphFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.showMenuPopup(2)
    }
}
