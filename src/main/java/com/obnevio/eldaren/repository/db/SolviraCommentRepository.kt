/*
 * Stores annotation comments for a solvira as Room rows and keeps each comment's text in a file
 * through SolviraFileRepository. Each write runs inside RxUtils.runMain and reports through a
 * callback: saveComment passes the saved entity or null, while updateComments and deleteComment
 * pass true or false. A comment's state records its edits: saved comments start as NEW, NORMAL
 * ones become UPDATE when edited, and deleting a non-NEW comment only marks it DELETE. The methods
 * reach the DAO through the companion's getDao(), which reads it from a lazily built singleton.
 */
package com.obnevio.eldaren.repository.db

import app.collection.db.CollectionCommentDao
import io.reactivex.internal.functions.Functions
import app.util.AppUtils.logError
import app.util.AppUtils.logInfo
import com.evernote.android.ce.eldaren.EditMarksEvent
import com.evernote.android.ce.eldaren.LightNoteTagBean
import com.evernote.android.ce.eldaren.MarkOfNoteBean
import com.evernote.android.room.entity.SolviraComment
import com.evernote.android.room.entity.SolviraTagRecord
import com.evernote.android.room.types.CommentState
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.repository.file.SolviraFileRepository
import com.obnevio.eldaren.util.RxUtils

class SolviraCommentRepository(
    private val solviraCommentDao: CollectionCommentDao
) : BaseRepository<SolviraComment>(solviraCommentDao) {

    /**
     * Exposes the constructor's DAO so that the companion's getDao() can return it from the
     * singleton.
     */
    val dao get() = solviraCommentDao

    fun rawQuery(query: androidx.sqlite.db.SupportSQLiteQuery): List<SolviraComment> = solviraCommentDao.rawQuery(query)

    /** Guids of the solviras that have comments still to sync (state not 0). */
    fun getNeedSyncCommentSolviraGuids(): List<String> = solviraCommentDao.findSolviraGuids().filterNotNull()

    fun saveComment(
        solviraGuid: String,
        markOfNoteBean: MarkOfNoteBean,
        resultBlock: (SolviraComment?) -> Unit
    ) {
        // The value the block returns is the success item that the subscriber hands to
        // resultBlock.
        RxUtils.runMain {
            val comment = SolviraComment(
                guid = markOfNoteBean.id,
                solviraGuid = solviraGuid,
                state = CommentState.NEW,
                createTime = markOfNoteBean.updatedTime ?: 0,
                updateTime = markOfNoteBean.updatedTime ?: 0,
                serializeSelection = markOfNoteBean.serializeSelection ?: "",
                selection = markOfNoteBean.selection ?: "",
                tags = null,
                itemTitle = ""
            )
            // Tags are set after construction through the extension below, so a mark with no tags
            // stores null.
            comment.tags = markOfNoteBean.tags.toTagRecords()
            // The comment body is kept in a file keyed by solvira guid and comment guid, not in
            // the row; the file is written before the row is inserted.
            SolviraFileRepository.saveComment(
                solviraGuid,
                markOfNoteBean.id,
                markOfNoteBean.content
            )
            getDao().insertEntity(comment)
            return@runMain comment
        }.doOnError {
            resultBlock(null)
            logError("SolviraCommentDbRepository new", it)
        }.subscribe(
            { resultBlock(it) },
            Functions.ON_ERROR_MISSING,
            Functions.EMPTY_ACTION,
            Functions.emptyConsumer()
        )
    }

    /**
     * Returns null for a null or empty list; otherwise returns one record per tag, so two tags
     * give a two-element ArrayList of (id, content) records.
     */
    fun List<LightNoteTagBean>?.toTagRecords(): java.util.ArrayList<SolviraTagRecord>? {
        val results = java.util.ArrayList<SolviraTagRecord>()
        if (isNullOrEmpty()) {
            return null
        }
        results.addAll(this.map { SolviraTagRecord(it.id, it.content) })
        return results
    }

    fun updateComments(
        solviraGuid: String,
        event: EditMarksEvent,
        resultBlock: (Boolean) -> Unit
    ) {
        RxUtils.runMain {
            for (mark in event.marks) {
                with(getDao()) {
                    mark.run {
                        // Every mark must already have a row; a missing guid throws, which stops
                        // the loop, leaves earlier marks updated and reports false.
                        val comment = findByGuid(id)!!
                        // Only NORMAL is moved to UPDATE; NEW, UPDATE and DELETE keep their state,
                        // so a comment that was never synced stays NEW.
                        if (comment.state == CommentState.NORMAL) {
                            comment.state = CommentState.UPDATE
                        }
                        comment.tags = tags.toTagRecords()
                        comment.updateTime = updatedTime ?: 0
                        updateEntity(comment)
                        SolviraFileRepository.saveComment(solviraGuid, id, content)
                        logInfo("SolviraCommentDbRepository updateComments $comment")
                    }
                }
            }
        }.doOnError {
            resultBlock(false)
            logError("SolviraCommentDbRepository update", it)
        }.subscribe(
            { resultBlock(true) },
            Functions.ON_ERROR_MISSING,
            Functions.EMPTY_ACTION,
            Functions.emptyConsumer()
        )
    }

    fun deleteComment(
        solviraGuid: String,
        solviraCommentGuid: String,
        resultBlock: (Boolean) -> Unit
    ) {
        RxUtils.runMain {
            val solviraComment = getDao().findByGuid(solviraCommentGuid)!!
            // A NEW comment is removed along with its file; any other state keeps the row as a
            // DELETE marker and leaves its file in place.
            if (solviraComment.state == CommentState.NEW) {
                getDao().deleteEntities(solviraComment)
                SolviraFileRepository.deleteComment(solviraGuid, solviraCommentGuid)
            } else {
                solviraComment.state = CommentState.DELETE
                getDao().updateEntity(solviraComment)
            }
        }.doOnError {
            resultBlock(false)
            logError("SolviraCommentDbRepository delete", it)
        }.subscribe(
            { resultBlock(true) },
            Functions.ON_ERROR_MISSING,
            Functions.EMPTY_ACTION,
            Functions.emptyConsumer()
        )
    }

    companion object {

        @Volatile
        private var INSTANCE: SolviraCommentRepository? = null

        fun getInstance(): SolviraCommentRepository {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: SolviraCommentRepository(
                    ServiceLocator.accountManager().account.getEldarenDatabase()
                        .getSolviraCommentDao()
                ).also { INSTANCE = it }
            }
        }

        fun getDao(): CollectionCommentDao {
            return getInstance().dao
        }
    }
}
