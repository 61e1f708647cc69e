package common

import android.database.Cursor

/** Cursor reads that tell a NULL column apart. */
object CursorUtils {
    /** The int in [column] of the current row, or null when the column is absent or NULL. */
    @JvmStatic
    fun getIntOrNull(cursor: Cursor, column: String): Int? {
        val index = cursor.getColumnIndex(column)
        return if (index < 0 || cursor.isNull(index)) null else cursor.getInt(index)
    }
}
