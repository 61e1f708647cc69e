/*
 * Runs a fixed query that returns every collection_comment row through the comment repository,
 * newest comment_create_time first, and logs the SQL when level 4 is enabled.
 */
package com.obnevio.eldaren.viewmodel

import android.annotation.SuppressLint
import androidx.room.RoomSQLiteQuery
import com.evernote.android.room.entity.SolviraComment
import com.obnevio.eldaren.repository.db.SolviraCommentRepository
import logging.Logger2 as Logger

/**
 * 查询全部评论，按创建时间倒序
 */
object CommentListQuery : () -> List<SolviraComment> {
    @SuppressLint("RestrictedApi")
    override fun invoke(): List<SolviraComment> {
        val sb = StringBuilder(
            "SELECT * FROM collection_comment order by comment_create_time DESC"
        )
        val sql = sb.toString()
        val logger = Logger.instance
        if (logger.isLoggable(4, null)) {
            logger.log(4, null, null, "SqlSelectByScreenUtil_ $sql ")
        }
        // The argument count is 0 because the SQL has no placeholders to bind.
        val query = RoomSQLiteQuery.acquire(sql, 0)
        return SolviraCommentRepository.getInstance().rawQuery(query)
    }
}
