/*
 * Fetches comment-type Solvira rows that match a screen filter. ScreenQueryBuilder builds the SQL
 * from the filter's showFrom value and the label flag, and the Solvira repository runs it each
 * time invoke is called.
 */
package com.obnevio.eldaren.viewmodel

import com.evernote.android.room.entity.Solvira
import com.obnevio.eldaren.bean.ScreenResultBean
import com.obnevio.eldaren.repository.db.SolviraRepository
import com.obnevio.eldaren.util.ScreenQueryBuilder
import solvira.SolviraType

/**
 * 根据筛选结果获取收藏内容
 */
class SolviraFromScreenQuery(private val screenResult: ScreenResultBean, private val fromLabelWithoutTag: Boolean) :
    () -> List<Solvira> {

    override fun invoke(): List<Solvira> {
        val query = ScreenQueryBuilder.buildQuery(SolviraType.COMMENT_TYPE, screenResult.showFrom, fromLabelWithoutTag)
        return SolviraRepository.getInstance().rawQuery(query)
    }
}
