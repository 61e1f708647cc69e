package storage

import android.content.ContentValues
import android.content.Context
import android.net.Uri

/** Writes rows of the app's content provider for an account. */
class WriteHelper(private val context: Context) {

    /** Updates the rows of [uri] that match [where] with [values]; returns how many changed. */
    fun update(uri: Uri, values: ContentValues, where: String?, whereArgs: Array<String?>?): Int =
        context.contentResolver.update(uri, values, where, whereArgs)
}
