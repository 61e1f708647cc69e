/*
 * Runs maintenance on the signed-in account's local database on background threads through Anko's
 * doAsync: it prunes messages and threads, gathers identities that lack a name, and writes a
 * placeholder attachment row. Each method opens the writable database and wraps its work in one
 * transaction, which it ends in a finally block, so the work is committed only if
 * setTransactionSuccessful is reached. Failures on single rows inside cursor loops are logged and
 * skipped, while a failure outside them rolls back everything done so far. Results for the caller,
 * whether a network request or an InsertCallback, are issued on the main thread through uiThread.
 */
package com.obnevio.profile.db

import android.annotation.SuppressLint
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import com.evernote.util.ServiceLocator
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.info
import org.jetbrains.anko.uiThread
import network.HttpClient
import shard.ShardUrls

object ProfileDbManager : AnkoLogger {

    /**
     * 删除当前版本不支持的消息，删除没有消息的会话，并更新会话的最后已读消息
     */
    @SuppressLint("Recycle")
    fun cleanupMessages() {
        // The work runs off the caller's thread and the method returns at once, so callers get no
        // signal when cleanup finishes.
        doAsync {
            var database: SQLiteDatabase? = null
            try {
                // 获取数据库
                database = ServiceLocator.accountManager().account.getDatabase().writableDatabase
                // 开启事务
                database.beginTransaction()
                // 首先遍历消息表，过滤出无效消息并删除
                val sql = "SELECT * from messages"
                // Columns are read by position from SELECT *, so index 0 is taken as the message
                // id and index 4 as the snippet; a change in the column order of the messages
                // table changes what is read.
                val cursor = database.rawQuery(sql, null)
                if(cursor != null && cursor.moveToFirst()) {
                    while(!cursor.isAfterLast){
                        // Each row has its own try, so a bad row is logged and skipped; the
                        // finally still advances the cursor, so the loop cannot stall on one row.
                        try {
                            // 获取 message id
                            val messageId = cursor.getString(0)
                            // 获取消息内容
                            val snippet = cursor.getString(4)
                            // 获取了消息内容，并且内容不为空
                            if(!TextUtils.isEmpty(snippet)) {
                                if(snippet.contains("<msg>当前版本不支持此功能")) {
                                    database.delete("messages","message_id = ?", arrayOf(messageId))
                                }
                            }
                        }catch (e: Exception) {
                            info { e.toString() }
                        }finally {
                            cursor.moveToNext()
                        }
                    }
                }
                cursor?.close()
                // 遍历会话表，删除没有消息的会话，其余会话更新最后已读消息
                val queryThreadSql = "SELECT * from message_threads"
                // This runs after the message deletions in the same transaction, so a thread whose
                // only messages were just removed counts as empty here; for example, a thread with
                // two messages that were both unsupported is deleted.
                val threadCursor = database.rawQuery(queryThreadSql, null)
                if(threadCursor != null && threadCursor.moveToFirst()) {
                    while(!threadCursor.isAfterLast) {
                        try {
                            val messageThreadId: String = threadCursor.getString(0)
                            info { messageThreadId }
                            val queryMessageSql = "SELECT * from messages WHERE message_thread_id = $messageThreadId"
                            val messageCursor = database.rawQuery(queryMessageSql, null)
                            info { messageCursor.count }
                            val messageCounts = messageCursor.count
                            // Zero matches means no message is left for this thread; otherwise the
                            // last row returned by the query, which has no ORDER BY, supplies
                            // last_read_message_id from its first column.
                            if(messageCounts == 0) {
                                database.delete("message_threads","message_thread_id = ?", arrayOf(messageThreadId))
                            }else {
                                if(messageCursor.moveToLast()) {
                                    val value = ContentValues()
                                    value.put("last_read_message_id", messageCursor.getString(0))
                                    database.update("message_threads", value,"message_thread_id = ?", arrayOf(messageThreadId))
                                }
                            }
                            messageCursor.close()
                        }catch (e: Exception) {
                            info { e.toString() }
                        }finally {
                            threadCursor.moveToNext()
                        }
                    }
                }
                threadCursor?.close()
                // 标记事务成功
                database.setTransactionSuccessful()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                database?.endTransaction()
            }
        }
    }

    /**
     * 同步用户信息
     * 1. 遍历 identities 表，找到所有获取不到姓名的用户 id
     * 2. 调用 fetchUsersInfoById 接口，获取用户信息
     */
    fun syncUserInfo() {
        val account = ServiceLocator.accountManager().account
        // The readiness check runs on the caller's thread before any background work starts, and
        // an account that is not ready makes the call do nothing.
        if (!account.isReadyToSync()) return
        // The list is filled on the background thread and read later in uiThread, after the
        // transaction has ended.
        val idList = JsonArray()
        doAsync {
            var database: SQLiteDatabase? = null
            try {
                // 获取数据库
                database = ServiceLocator.accountManager().account.getDatabase().writableDatabase
                // 开启事务
                database.beginTransaction()
                val sql = "SELECT * from identities"
                val cursor = database.rawQuery(sql, null)
                if(cursor.moveToFirst()) {
                    while (!cursor.isAfterLast) {
                        try {
                            // Column 6 is read as the user id and column 2 as the real name, by
                            // position from SELECT *.
                            val userId: String = cursor.getString(6)
                            val realName: String = cursor.getString(2)
                            if(TextUtils.isEmpty(realName)) {
                                info { "userId --- $userId" }
                                var contains = false
                                // The linear scan keeps idList free of duplicates; for example,
                                // three nameless rows with ids 5, 5 and 7 yield ["5","7"].
                                for (i in 0 until idList.size()) {
                                    if(idList.get(i).asString == userId) {
                                        contains = true
                                    }
                                }
                                if(!contains) {
                                    idList.add(userId)
                                }
                            }
                        }catch (e: Exception) {
                            info { e.toString() }
                        }finally {
                            cursor.moveToNext()
                        }
                    }
                }
                cursor.close()
                // The transaction only reads here, so marking it successful just ends it without a
                // rollback.
                database.setTransactionSuccessful()
            }catch (e: Exception) {
                info { e.toString() }
            }finally {
                database?.endTransaction()
            }
            uiThread {
                info { idList.toString() }
                // Nothing is sent when every identity has a name or when the query failed before
                // any id was added.
                if(idList.size() != 0) {
                    val info = ServiceLocator.accountManager().account.accountInfo
                    val url = "${info.serviceUrl}/third/profile/" + "fetchUsersInfoById"
                    val postParam = JsonObject()
                    // The body carries the id array under "Id", the account token, and
                    // needAuditNickname set to false; the response is handled by
                    // FetchUsersInfoCallback.
                    postParam.add("Id", idList)
                    postParam.addProperty("token", ServiceLocator.accountManager().account.authToken)
                    postParam.addProperty("needAuditNickname", false)
                    val request = HttpClient.getInstance().newRequest()
                    request.url(url)
                    request.jsonBody(postParam)
                    request.execute(FetchUsersInfoCallback())
                    // 发起网络请求
                }
            }
        }

    }

    /**
     * 插入一条消息附件记录，结束后在主线程回调
     */
    fun insertAttachment(guid: String, shard_id: String, user_id: Int, callbackI: InsertCallback) {
        // With an empty shard id no row is written, and the callback fires at once on the caller's
        // thread rather than through uiThread.
        if (TextUtils.isEmpty(shard_id)) {
            callbackI.onComplete();
            return
        }
        doAsync {
            var database: SQLiteDatabase? = null
            try {
                database = ServiceLocator.accountManager().account.getDatabase().writableDatabase
                database.beginTransaction()
                val attachmentValues = ContentValues()
                attachmentValues.put("guid", guid)
                // message_id, message_thread_id and ordering are written as 0 and snippet as
                // empty; only the guid, shard id, user id and the two shard URLs carry data.
                attachmentValues.put("message_id", 0)
                attachmentValues.put("message_thread_id", 0)
                attachmentValues.put("ordering", 0)
                attachmentValues.put("shard_id", shard_id)
                attachmentValues.put("type", 1)
                attachmentValues.put("user_id", user_id)
                attachmentValues.put(
                    "note_store_url",
                    ShardUrls.getNoteStoreUrl(shard_id)
                )
                attachmentValues.put(
                    "web_prefix_url",
                    ShardUrls.getWebPrefixUrl(shard_id)
                )
                attachmentValues.put("snippet", "")
                // replace inserts the row, or, on a constraint conflict, removes the clashing row
                // and inserts this one.
                database.replace("message_attachments", null, attachmentValues)
                database.setTransactionSuccessful()
                // The callback is posted on both success and failure, so onComplete tells the
                // caller only that the attempt has ended.
                uiThread {
                    callbackI.onComplete()
                }
            }catch (e: Exception) {
                uiThread {
                    callbackI.onComplete()
                }
            }finally {
                database?.endTransaction()
            }
        }
    }

    /**
     * Receives the completion signal from insertAttachment, whether the insert succeeded, failed,
     * or was skipped for an empty shard id.
     */
    interface InsertCallback {
        fun onComplete();
    }
}
