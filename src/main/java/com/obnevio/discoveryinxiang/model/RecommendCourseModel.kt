/*
 * Holds the recommended course items; pagination stays null unless it is set.
 */
package com.obnevio.discoveryinxiang.model

class RecommendCourseModel(
    var curriculums: ArrayList<RecommendCourseItem> = arrayListOf(),
    var pagination: NotePagination? = null
)
