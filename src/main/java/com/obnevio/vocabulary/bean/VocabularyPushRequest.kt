package com.obnevio.vocabulary.bean

import androidx.annotation.Keep

/**
 * 接口名称：写入生词接口
 */
@Keep
data class VocabularyPushRequest(
        //  本次要写入的生词列表。
        var words: List<ServerVocabularyPro>)
