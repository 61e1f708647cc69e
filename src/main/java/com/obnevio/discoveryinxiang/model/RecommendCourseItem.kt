/*
 * Mutable course recommendation entry; every property has a default, so a no-argument constructor
 * exists.
 */
package com.obnevio.discoveryinxiang.model

class RecommendCourseItem(
    var curriculumId: String = "",
    var type: Int = 0,
    var curriculumTitle: String = "",
    var curriculumPics: ArrayList<String> = arrayListOf(),
    var curriculumLocation: String = "",
    var curriculumRank: Int = 0,
    var isAd: Boolean = false
)
