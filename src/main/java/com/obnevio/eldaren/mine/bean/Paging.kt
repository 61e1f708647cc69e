/*
 * Page size plus pageBreak string; not a data class, so equality is identity.
 */
package com.obnevio.eldaren.mine.bean

import androidx.annotation.Keep

import java.io.Serializable

@Keep
class Paging(
    val pageSize: Int,
    val pageBreak: String
) : Serializable
