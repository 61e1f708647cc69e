package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

/**
 * 取收藏摘要/实体
 * @param noteGuid String 收藏guid
 * @param title String 标题
 * @param imgNumber Int 图片数量
 * @param types List<String> 获取数据类型 取值[GetSolviraSummaryRequest.TYPE_ENTITY]和[GetSolviraSummaryRequest.TYPE_SUMMARY]
 * @param content String 摘要内容
 * @property TYPE_ENTITY String 实体类型
 * @property TYPE_SUMMARY String 摘要类型
 * @constructor
 */
@Keep
data class GetSolviraSummaryRequest(
    val noteGuid: String,
    val title: String,
    val imgNumber: Int,
    val types: List<String>,
    val content: String,
) {
    /**
     * Allowed values for the types list; a request may carry one or both.
     */
    companion object {
        const val TYPE_ENTITY = "ENTITY"
        const val TYPE_SUMMARY = "SUMMARY"
    }
}
