/*
 * Converts SolviraTagRecord lists to a JSON array string and back for Room: writing uses each
 * record's toJson, and reading uses the shared Gson.
 */
package converters

import androidx.room.TypeConverter
import com.evernote.android.room.EldarenDatabase
import com.evernote.android.room.entity.SolviraTagRecord
import com.google.gson.JsonArray
import com.google.gson.reflect.TypeToken

// Used by Room
internal object SolviraTagRecordListConverter {

    @JvmStatic
    @TypeConverter
    fun toTagRecords(data: String?): ArrayList<SolviraTagRecord>? {

        if (data.isNullOrEmpty()) {
            return null
        }

        // The anonymous TypeToken subclass keeps the ArrayList element type visible to Gson.
        val tagRecordListType = object : TypeToken<ArrayList<SolviraTagRecord>>() {}.type
        return EldarenDatabase.getGson().fromJson<ArrayList<SolviraTagRecord>>(data, tagRecordListType)
    }

    @JvmStatic
    @TypeConverter
    fun fromTagRecords(tagRecords: List<SolviraTagRecord>?): String? {
        // An empty list is stored as null and reads back as null, not as an empty list.
        if (tagRecords.isNullOrEmpty()) {
            return null
        } else {
            val jsonArray = JsonArray()

            for (tagRecord in tagRecords) {
                jsonArray.add(tagRecord.toJson())
            }

            return jsonArray.toString()
        }
    }
}
