/*
 * Carries an item GUID and title; itemDescSet and itemDesc are optional.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

@Keep
data class SolviraUpdateTitleRequest(
    val itemGuid: String,
    val title: String,
    val itemDescSet: Boolean = false,
    val itemDesc: String = ""
)
