/*
 * Builds the SQL for the filtered collection list from a type filter, a location filter and a
 * no-label flag. buildQuery gets the allowed type integers from getCollectionTypes and appends one
 * condition per active filter. It then closes with a type IN list and newest-first ordering and
 * wraps the text in a Room query.
 */
package com.obnevio.eldaren.util

import android.annotation.SuppressLint
import androidx.room.RoomSQLiteQuery
import com.evernote.android.room.types.KollectionType as RoomSolviraType
import logging.Logger2
import solvira.SolviraType
import eldaren.model.ShowFrom
import eldaren.model.TypeFilterOption

object ScreenQueryBuilder {

    /**
     * 通过用户设置的条件来组合查询
     * @param selectCollectionType 类型筛选
     * @param showFrom 位置条件
     * @param noLabel 是否有标签
     */
    @SuppressLint("RestrictedApi")
    fun buildQuery(selectCollectionType: SolviraType, showFrom: ShowFrom, noLabel: Boolean): RoomSQLiteQuery {
        val types = getCollectionTypes(selectCollectionType, null)
        // Every condition below ends with "and ", which stays valid because the type IN clause is
        // always appended last.
        val selectBuilder = StringBuilder("SELECT * FROM collections where ")
        //位置限制条件
        if (ShowFrom.isFromStar(showFrom)) {
            selectBuilder.append("is_star = 1 and ")
        }
        // Archived and non-archived rows are never mixed; a star filter adds to this condition
        // rather than replacing it.
        selectBuilder.append("is_archive = ${if (ShowFrom.isFromArchive(showFrom)) 1 else 0} and ")
        //如果是类型选择条件为文字批注，则需要看commentCount
        if (selectCollectionType == SolviraType.COMMENT_TYPE) {
            selectBuilder.append("commentCount > 0 and ")
        }
        //是否有标签
        if (noLabel) {
            selectBuilder.append("tags is null and ")
        }
        selectBuilder.append("type in (")
        val typeSize = types.size
        // With types [1, 3] as an example, the tail reads "type in (1,3) order by collect_time
        // DESC".
        for (i in 0 until typeSize) {
            selectBuilder.append(types[i].toString())
            if (i < typeSize - 1) {
                selectBuilder.append(",")
            }
        }
        selectBuilder.append(") order by collect_time DESC ")
        val sql = selectBuilder.toString()
        // Zero arguments, since every value is inlined into the SQL text.
        val newQuery = RoomSQLiteQuery.acquire(sql, 0)
        if (Logger2.isLoggable(4, null)) {
            Logger2.log(4, null, null, "SqlSelectByScreenUtil_ $sql")
        }
        return newQuery
    }

    /**
     * 这里是类型条件转化从[SolviraType]到数据库的多种类型的选择
     * @param selectCollectionType 类型筛选条件
     * @return 返回包含的文章类型
     */
    fun getCollectionTypes(selectCollectionType: SolviraType, typeFilterOptionList: List<TypeFilterOption>?): List<Int> {
        //所有库内的类型
        val collectionType = mutableListOf(
                RoomSolviraType.WEB_PAGE.value,
                RoomSolviraType.IMAGE.value,
                RoomSolviraType.VOICE.value,
                RoomSolviraType.VIDEO.value,
                RoomSolviraType.SHORTHAND.value,
                RoomSolviraType.FILE.value)

        // SHORTHAND_TYPE narrows the result to shorthand rows and COMMENT_TYPE to web pages; any
        // other type keeps all six defaults.
        when (selectCollectionType) {
            SolviraType.SHORTHAND_TYPE -> {
                collectionType.clear()
                collectionType.add(RoomSolviraType.SHORTHAND.value)
            }
            SolviraType.COMMENT_TYPE -> {
                collectionType.clear()
                collectionType.add(RoomSolviraType.WEB_PAGE.value)
            }
            else -> {
            }
        }
        // A non-null option list replaces the result of the type switch unless its first entry is
        // TYPE_NO_LIMIT; reading that first entry requires a non-empty list. buildQuery passes
        // null, so only the switch applies there.
        typeFilterOptionList?.run {
            //如果是全部，则不需要筛选
            if (this[0] == TypeFilterOption.TYPE_NO_LIMIT) {
                return@run
            }
            collectionType.clear()
            for (type in typeFilterOptionList) {
                collectionType.add(type.value)
            }
        }
        return collectionType
    }
}
