/*
 * Links two nodes by guid with a weight; only edgeType is var, so it alone can change after
 * construction.
 */
package com.obnevio.jalnolix.command.bean

import androidx.annotation.Keep

import java.io.Serializable

@Keep
class GraphCommandEdge(
    /**
     * 源节点guid
     */
    val sourceNodeGuid: String,
    /**
     * 目标节点guid
     */
    val destinationNodeGuid: String,
    /**
     * 边权重
     */
    val weight: Float,
    /**
     * 连线类型
     */
    var edgeType: Int
):Serializable
