package com.obnevio.vocabulary.bean

import androidx.annotation.Keep
import com.obnevio.everscan.bean.Vocabulary

/**
 * A word as the vocabulary server takes it: the local word plus the server's guid (deletes go by guid,
 * see [VocabularyDeleteRequest]).
 */
@Keep
open class ServerVocabularyPro : Vocabulary() {
    var guid: String? = null
}
