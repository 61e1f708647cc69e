package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep
import com.obnevio.eldaren.bean.ResponseStatus
import app.eldaren.util.EldarenUtils

/**
 * 取收藏摘要/实体
 * @param status ResponseStatus
 * @param summaryData SummaryData 摘要文本内容
 * @param entityData List<EntityData> 实体数据
 * @param wordsNumber Int 词条数
 * @property CONTENT_TOO_LONG Int
 * @property CONTENT_TOO_SHORT Int
 * @constructor
 */
@Keep
data class GetSolviraSummaryResponse(
    val status: ResponseStatus?,
    val summaryData: SummaryData?,
    val entityData: List<EntityData>?,
    val wordsNumber: Int,

    ) {

    /**
     * 是否包含摘要内容
     */
    fun hasSummary(): Boolean = summaryData?.summary?.isNotEmpty() == true

    /**
     * 请求是否成功
     */
    fun isRequestSuccess(): Boolean = with(EldarenUtils) { status.hasCode(200) || status.hasCode(CONTENT_TOO_LONG) || status.hasCode(CONTENT_TOO_SHORT) }


    /**
     * hasSummary is true only when summary is non-null and has at least one entry.
     */
    @Keep
    data class SummaryData(val summary: List<String>?, val readTime: Int?)

    @Keep
    data class EntityData(val entity: String)


    companion object {

        // Besides 200, these codes also make isRequestSuccess true, so too-long or too-short
        // content still counts as a handled response.
        private const val CONTENT_TOO_LONG = 10025
        private const val CONTENT_TOO_SHORT = 10022
    }
}
