package com.obnevio.jalnolix.bean

import androidx.annotation.Keep

import java.io.Serializable

import oe.a_2

/**
 * tagId is the value that GraphNode.nodeTagId lists hold.
 */
@Keep
class NodeTag : Serializable {

    /**
     * 当前节点获取的相关tag的唯一标识
     */
    @a_2("tagId")
    var tagId: String = ""

    /**
     * 相关tag的名称
     */
    @a_2("tagName")
    var tagName: String = ""
}
