/*
 * Maps a stored integer to a KollectionType for Room.
 */
package converters

import androidx.room.TypeConverter
import com.evernote.android.room.types.KollectionType

// Used by Room
internal object SolviraWebKindConverter {

    @JvmStatic
    @TypeConverter
    fun fromInt(value: Int): KollectionType {
        // Unknown codes fall back to WEB_PAGE.
        return KollectionType.lookup[value] ?: KollectionType.WEB_PAGE
    }
}
