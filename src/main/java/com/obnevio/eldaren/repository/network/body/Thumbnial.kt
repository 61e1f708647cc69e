/*
 * Holds one optional resource hash, defaulting to null so Thumbnial() needs no arguments.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

@Keep
data class Thumbnial(
    val resourceHash: String? = null
)
