/*
 * Maps one tag from the graph JSON; GraphNode.nodeTagId refers to tags by this tagId.
 */
package com.obnevio.jalnolix.bean

import androidx.annotation.Keep

import java.io.Serializable

import com.google.gson.annotations.SerializedName

@Keep
class NodeTag : Serializable {

    /**
     * 当前节点获取的相关tag的唯一标识
     */
    @SerializedName("tagId")
    var tagId: String = ""

    /**
     * 相关tag的名称
     */
    @SerializedName("tagName")
    var tagName: String = ""
}
