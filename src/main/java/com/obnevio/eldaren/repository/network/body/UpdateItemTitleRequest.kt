/*
 * Pairs a required item GUID with a non-null title string to send.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

@Keep
data class UpdateItemTitleRequest(
    val itemGuid: String,
    val title: String
)
