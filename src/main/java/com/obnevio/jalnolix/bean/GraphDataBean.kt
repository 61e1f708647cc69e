/*
 * Holds one note's graph data as read by Gson: display and status fields plus lists of tags, nodes
 * and edges, each field starting at a non-null default.
 */
package com.obnevio.jalnolix.bean

import androidx.annotation.Keep

import java.io.Serializable

import com.google.gson.annotations.SerializedName

@Keep
class GraphDataBean : Serializable {

    var show: Boolean = false // 是否显示此笔记的图谱
    var code: String = ""  // 生成图谱的情况码
    var lastSync: String = ""  // 图谱最后一次同步的时间
    var hasMore: Boolean = false // 是否还有更多的节点
    var isUserAuthorized : Boolean = false

    /**
     * 当前笔记的tag列表
     */
    @SerializedName("tags")
    var tags = arrayListOf<NodeTag>()
    /**
     * 当前笔记的节点关系列表
     */
    @SerializedName("nodes")
    var nodes = arrayListOf<GraphNode>()

    /**
     * 当前笔记的关联关系
     */
    @SerializedName("edges")
    var edges = arrayListOf<GraphEdge>()
}
