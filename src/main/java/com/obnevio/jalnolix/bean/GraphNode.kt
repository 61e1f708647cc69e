/*
 * Represents one note in the graph, reading the JSON key resourceId into noteGuid and listing
 * tagId values of NodeTag entries; noteTitle and nodeInternalUrl are nullable and map by their own
 * names.
 */
package com.obnevio.jalnolix.bean

import androidx.annotation.Keep

import java.io.Serializable

import com.google.gson.annotations.SerializedName

@Keep
class GraphNode : Serializable {
    /**
     * 增量类型。
     */
    @SerializedName("incrementType")
    var incrementType: Int = 0
    /**
     * 节点类型。
     */
    @SerializedName("nodeType")
    var nodeType: Int = 0
    /**
     * 节点关联的笔记的 Guid。
     */
    @SerializedName("resourceId")
    var noteGuid: String = ""
    /**
     * 节点相关联的 tag 的 id 列表。
     */
    @SerializedName("nodeTagId")
    var nodeTagId: ArrayList<String> = arrayListOf()

    /**
     * 笔记标题
     */
    var noteTitle: String? = ""
    /**
     * 笔记内部url
     */
    var nodeInternalUrl: String? = ""
}
