/*
 * Looks up a linked notebook of the account the account manager currently holds, by row id in that
 * account's remote_notebooks table, and judges write access from the notebook's stored permission
 * bits. get reads one row with SELECT * and lets fromCursor copy it column by column into a model.
 * A row id with no row gives null instead of an exception.
 */
package com.evernote.client

import android.database.Cursor
import app.util.ConvertUtils
import com.evernote.util.ServiceLocator
import model.LinkedNotebookModel

/** The current account's linked notebooks (the linked_notebooks table). */
object LinkedNotebooks {
    /** The linked notebook stored under row id [linkedId], or null when there is none. */
    @JvmStatic
    fun get(linkedId: Int): LinkedNotebookModel? =
        ServiceLocator.accountManager().account.getDatabase().readableDatabase
            .rawQuery("SELECT * FROM remote_notebooks WHERE rowid=?", arrayOf(linkedId.toString()))
            .use { if (it.moveToFirst()) fromCursor(it) else null }

    /** Whether the notebook's permissions let this user change its notes. */
    @JvmStatic
    fun isWritable(notebook: LinkedNotebookModel): Boolean =
        ConvertUtils.canWrite(ConvertUtils.restrictionsFromInt(notebook.permissions ?: 0))

    /**
     * Maps the cursor's current row into a new model. A column the table lacks leaves its field
     * null, so a narrower schema still loads.
     */
    private fun fromCursor(cursor: Cursor): LinkedNotebookModel = LinkedNotebookModel().apply {
        guid = cursor.string("guid")
        shareName = cursor.string("share_name")
        userName = cursor.string("user_name")
        shardId = cursor.string("shard_id")
        shareKey = cursor.string("share_key")
        uri = cursor.string("uri")
        notebookGuid = cursor.string("notebook_guid")
        notestoreUrl = cursor.string("notestore_url")
        webPrefixUrl = cursor.string("web_prefix_url")
        stack = cursor.string("stack")
        permissions = cursor.int("permissions")
        businessId = cursor.int("business_id")
    }

    /**
     * getColumnIndex gives -1 for a column the cursor doesn't have, and that becomes null here
     * rather than an exception from getString.
     */
    private fun Cursor.string(column: String): String? = getColumnIndex(column).let { if (it < 0) null else getString(it) }

    /**
     * Works the same way as string. A column that is present is read with getInt.
     */
    private fun Cursor.int(column: String): Int? = getColumnIndex(column).let { if (it < 0) null else getInt(it) }
}
