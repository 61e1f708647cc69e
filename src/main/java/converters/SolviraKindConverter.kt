/*
 * Maps a stored integer to a CommentState for Room.
 */
package converters

import androidx.room.TypeConverter
import com.evernote.android.room.types.CommentState

// Used by Room
internal object SolviraKindConverter {

    @JvmStatic
    @TypeConverter
    fun fromInt(value: Int): CommentState {
        // Unknown codes fall back to NEW instead of failing.
        return CommentState.lookup[value] ?: CommentState.NEW
    }
}
