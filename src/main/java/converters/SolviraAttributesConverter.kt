/*
 * Maps SolviraAttributes to and from a JSON string for Room, using the shared Gson from
 * EldarenDatabase; null maps to null in both directions.
 */
package converters

import androidx.room.TypeConverter
import com.evernote.android.room.EldarenDatabase
import com.evernote.android.room.entity.SolviraAttributes

// Used by Room
internal object SolviraAttributesConverter {

    @JvmStatic
    @TypeConverter
    fun fromAttributes(attributes: SolviraAttributes?): String? {
        return if (attributes == null) {
            null
        } else {
            EldarenDatabase.getGson().toJson(attributes)
        }
    }

    @JvmStatic
    @TypeConverter
    fun toAttributes(attributes: String?): SolviraAttributes? {

        // Empty text also yields null, so Gson never parses an empty string.
        if (attributes.isNullOrEmpty()) {
            return null
        }

        return EldarenDatabase.getGson().fromJson(attributes, SolviraAttributes::class.java)
    }
}
