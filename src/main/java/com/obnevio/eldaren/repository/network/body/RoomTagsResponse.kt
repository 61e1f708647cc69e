/*
 * Response body whose category tag list stays null when the key is absent.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep

import com.obnevio.eldaren.bean.SysCategoryTags

@Keep
class RoomTagsResponse {
    var categoryTags: List<SysCategoryTags>? = null
}
