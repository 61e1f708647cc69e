package librarydb

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.webkit.MimeTypeMap

/**
 * Gives the library materials stored with mime [wrongMime] (an extension such as "mp3", or empty)
 * the MIME type of their extension; rows whose type can't be told keep theirs. Returns how many
 * rows changed.
 */
fun SQLiteDatabase.updateMime(wrongMime: String): Int {
    var count = 0
    rawQuery("SELECT _id, extension FROM library_data WHERE mime = ?", arrayOf(wrongMime)).use { c ->
        while (c.moveToNext()) {
            val extension = c.getString(1)?.trimStart('.')?.takeIf { it.isNotEmpty() } ?: wrongMime
            val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.lowercase()) ?: continue
            count += update("library_data", ContentValues().apply { put("mime", mime) }, "_id = ?", arrayOf(c.getString(0)))
        }
    }
    return count
}
