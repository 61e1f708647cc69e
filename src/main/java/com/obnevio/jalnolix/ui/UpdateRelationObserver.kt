/*
 * Passes each string value, after logging it at level 3, to the graph node fragment as the
 * update-edges graph command; a non-string value makes the cast throw.
 */
package com.obnevio.jalnolix.ui

import androidx.lifecycle.Observer
import com.obnevio.jalnolix.web.GraphJavaScriptCommand
import logging.Logger2

internal class UpdateRelationObserver<T>(private val fragment: GraphNodeFragment) : Observer<T> {
    override fun onChanged(value: T) {
        value as String
        if (Logger2.INSTANCE.isLoggable(3, null)) {
            Logger2.INSTANCE.log(3, null, null, "GraphNodeFragment_update relation action! data:$value")
        }
        fragment.execGraphCommand(GraphJavaScriptCommand.GraphCommand.UPDATE_KNOWLEDGE_GRAPHE_DGES, value)
    }
}
