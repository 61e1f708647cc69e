/*
 * Stores one received websocket bean as a row of the "websocket" table. It runs as the block that
 * Anko's async helper executes with a WebSocketDao receiver. The work happens in a single
 * transaction, and the outcome goes to the optional callback on the UI thread.
 */
package com.obnevio.websocket.db

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.http.EldarenApiManager
import com.obnevio.websocket.bean.WebSocketReceiveBean
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class WebSocketBeanInserter(
    private val bean: WebSocketReceiveBean,
    private val insertCallback: WebSocketDao.ResultCallback?
) : (AnkoAsyncContext<WebSocketDao>) -> Unit {
    override fun invoke(receiver: AnkoAsyncContext<WebSocketDao>) {
        var db: SQLiteDatabase? = null
        try {
            db = ServiceLocator.accountManager().account.databaseHelper.writableDatabase
            db.beginTransaction()

            val contentValues = ContentValues()
            contentValues.put("id", bean.id)
            contentValues.put("type", bean.type)

            // Derives the boolean from the integer flag before serializing, so the stored JSON
            // carries both: read 1 gives true, and any other value gives false.
            bean.data.isRead = bean.data.read == 1
            val result = EldarenApiManager.gson.toJson(bean.data)
            contentValues.put("data", result)

            // replace inserts the row, or swaps out an existing row whose unique key conflicts, so
            // storing the same id again keeps a single row.
            db.replace("websocket", null, contentValues)
            db.setTransactionSuccessful()
        } catch (e: Throwable) {
            try {
                e.printStackTrace()
            } finally {
                // db is still null when getting the database threw, so there is no transaction to
                // end.
                db?.endTransaction()
            }
            // The failure callback is posted only after the transaction has been ended
            insertCallback?.also { callback ->
                receiver.uiThread {
                    callback.onFailure()
                }
            }
            return
        }
        // Ending the transaction commits it because setTransactionSuccessful ran. If ending
        // throws, the caller hears failure instead of success.
        try {
            db?.endTransaction()
        } catch (e: Throwable) {
            e.printStackTrace()
            insertCallback?.also { callback ->
                receiver.uiThread {
                    callback.onFailure()
                }
            }
            return
        }
        insertCallback?.also { callback ->
            receiver.uiThread {
                callback.onSuccess()
            }
        }
    }
}
