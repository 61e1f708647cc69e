package com.obnevio.vocabulary.bean

import androidx.annotation.Keep

/**
 * 接口名称：删除生词接口
 */
@Keep
data class VocabularyDeleteRequest(
        //  本次被删除的生词Guid列表。
        var guids: List<String>)
