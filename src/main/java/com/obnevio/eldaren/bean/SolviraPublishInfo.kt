/*
 * Holds mutable display and engagement fields for one published item; every field starts at a
 * default, so an instance can be built empty and filled in afterwards.
 */
package com.obnevio.eldaren.bean

import androidx.annotation.Keep
import com.evernote.android.room.types.KollectionType

@Keep
class SolviraPublishInfo {
    var thumbnail: String? = null
    var title: String? = null
    var content: String? = null
    var itemGuid: String = ""
    var itemType: KollectionType = KollectionType.SHORTHAND
    var resourceFiles: List<ResourceFile>? = null
    var isCommentPublish: Boolean = false
    var sourceUrl: String? = null
    var likeTotal: Int = 0
    var favoriteTotal: Int = 0
    var isLike: Boolean = false
}
