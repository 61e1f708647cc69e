package com.obnevio.jalnolix.bean

import androidx.annotation.Keep

import java.io.Serializable

import oe.a_2

/**
 * Ends are given as resourceId strings, the key GraphNode reads into noteGuid.
 */
@Keep
class GraphEdge : Serializable {
    /**
     * 节点连接的边数据类型。
     */
    @a_2("edgeType")
    var edgeType: Int = 0

    /**
     * 增量类型。
     */
    @a_2("incrementType")
    var incrementType: Int = 0

    /**
     * 边权重
     */
    @a_2("weight")
    var weight: Float = 0f

    /**
     * 边起始点 resourceId
     */
    @a_2("fromNodeResourceId")
    var fromNodeResourceId: String = ""

    /**
     * 边目标点 resourceId
     */
    @a_2("toNodeResourceId")
    var toNodeResourceId: String = ""

}
