/*
 * Immutable card data: a count, two message strings, default and dark backgrounds, and a URL.
 */
package com.obnevio.eldaren.bean

import androidx.annotation.Keep

@Keep
data class GetSpecialCollectionCardResponse(
    val total: Int,
    val message: String,
    val enMessage: String,
    val background: String,
    val backgroundDark: String,
    val url: String
)
