/*
 * Mutable request body filled through vars rather than a constructor; every string starts empty
 * and the tag list starts null.
 */
package com.obnevio.eldaren.repository.network.body

import androidx.annotation.Keep
import com.obnevio.eldaren.bean.SysCategoryTags

@Keep
class CreateRoomRequest {

    var collectionGuid: String = ""

    //口集名
    var collectionName: String = ""

    //口集头像链接
    var profile: String = ""

    //口集简介
    var introduction: String = ""

    //标签
    var categoryTags: List<SysCategoryTags>? = null

}
