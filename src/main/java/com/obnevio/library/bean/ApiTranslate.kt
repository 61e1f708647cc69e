/*
 * Translate response carrying only a CommonResponse; @Keep stops code shrinking from removing it.
 */
package com.obnevio.library.bean

import androidx.annotation.Keep

@Keep
data class ApiTranslate(
    val commonResponse: CommonResponse,
)
