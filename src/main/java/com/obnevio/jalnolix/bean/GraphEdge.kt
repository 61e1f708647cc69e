/*
 * Describes one directed link between two graph nodes, from one resourceId to another; GraphNode
 * reads that same JSON key into noteGuid, so each end matches a node.
 */
package com.obnevio.jalnolix.bean

import androidx.annotation.Keep

import java.io.Serializable

import com.google.gson.annotations.SerializedName

@Keep
class GraphEdge : Serializable {
    /**
     * 节点连接的边数据类型。
     */
    @SerializedName("edgeType")
    var edgeType: Int = 0

    /**
     * 增量类型。
     */
    @SerializedName("incrementType")
    var incrementType: Int = 0

    /**
     * 边权重
     */
    @SerializedName("weight")
    var weight: Float = 0f

    /**
     * 边起始点 resourceId
     */
    @SerializedName("fromNodeResourceId")
    var fromNodeResourceId: String = ""

    /**
     * 边目标点 resourceId
     */
    @SerializedName("toNodeResourceId")
    var toNodeResourceId: String = ""

}
