/*
 * Feeds graph data into the linked-graph fragment: a non-null value is logged at level 3 and its
 * src is sent as the bidirectional-link setup command, while null is only logged at level 5.
 */
package com.obnevio.jalnolix.ui

import androidx.lifecycle.Observer
import com.obnevio.jalnolix.command.bean.GraphCommandFullData
import com.obnevio.jalnolix.web.GraphJavaScriptCommand
import logging.Logger2

internal class LinkedGraphDataObserver<T>(private val fragment: NoteLinkedGraphFragment) : Observer<T> {
    override fun onChanged(t: T) {
        (t as GraphCommandFullData?)?.let {
            if (Logger2.INSTANCE.isLoggable(3, null)) {
                Logger2.INSTANCE.log(3, null, null, "NoteLinkedGraphFragment_tmq data:$it")
            }
            fragment.execGraphCommand(GraphJavaScriptCommand.GraphCommand.SETUP_BIDI_RECTIONAL_LINK, it.src)
        } ?: run {
            if (Logger2.INSTANCE.isLoggable(5, null)) {
                Logger2.INSTANCE.log(5, null, null, "NoteLinkedGraphFragment_graph data is empty!")
            }
        }
    }
}
