/*
 * Forwards each non-null graph data update to the fragment as a SETUP_KNOWLEDGE_GRAPH command
 * carrying the update's src, and logs a warning when the update is null.
 */
package com.obnevio.jalnolix.ui

import androidx.lifecycle.Observer
import com.obnevio.jalnolix.command.bean.GraphCommandFullData
import com.obnevio.jalnolix.web.GraphJavaScriptCommand
import logging.Logger2

internal class GraphDataObserver<T>(private val fragment: GraphNodeFragment) : Observer<Any?> {
    override fun onChanged(graphCommandFullData: Any?) {
        if (graphCommandFullData != null) {
            graphCommandFullData as GraphCommandFullData
            // Whether or not firstRender is set, the same command and source are sent.
            if (graphCommandFullData.firstRender) {
                fragment.execGraphCommand(GraphJavaScriptCommand.GraphCommand.SETUP_KNOWLEDGE_GRAPH, graphCommandFullData.src)
            } else {
                fragment.execGraphCommand(GraphJavaScriptCommand.GraphCommand.SETUP_KNOWLEDGE_GRAPH, graphCommandFullData.src)
            }
        } else {
            if (Logger2.isLoggable(5, null)) {
                Logger2.log(5, null, null, "GraphNodeFragment_graph data is empty!")
            }
        }
    }
}
