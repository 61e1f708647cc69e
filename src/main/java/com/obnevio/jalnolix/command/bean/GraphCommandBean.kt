/*
 * Collects what a graph is drawn from: current-note details, node and edge lists and display
 * config; the nullable fields stay null until a caller sets them.
 */
package com.obnevio.jalnolix.command.bean

import androidx.annotation.Keep

import java.io.Serializable

@Keep
class GraphCommandBean: Serializable {
    var graphType:String=""
    var currentNodeGuid:String? = null//当前笔记guid
    var currentNodeTitle:String? = null//当前笔记标题
    var currentNodeInternalUrl:String? = null//当前笔记内部url
    var nodes:List<GraphCommandNode>? = null
    var edges:List<GraphCommandEdge>? = null
    var graphConfig:GraphConfig? = null
}
