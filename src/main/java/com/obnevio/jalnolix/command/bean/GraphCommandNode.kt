/*
 * Describes one graph node with its tags; isSystemRecommend is @Transient, so Java serialization
 * and Gson both skip it.
 */
package com.obnevio.jalnolix.command.bean

import androidx.annotation.Keep

import java.io.Serializable

@Keep
class GraphCommandNode(
    val nodeGuid: String,
    val nodeTitle: String,
    val nodeInternalUrl: String,
    var noteBookeId: String? = "",
    val tags:List<GraphCommandTag>
):Serializable {
    /**
     * 是否是系统推荐
     */
    @Transient
    var isSystemRecommend: Boolean = false
}
