/*
 * Serializable request carrying only the Paging value that selects a page.
 */
package com.obnevio.eldaren.mine.bean

import androidx.annotation.Keep

import java.io.Serializable

@Keep
data class MyCollectionRequestModel(
    val page: Paging
) : Serializable
