/*
 * Lets Gson serialize a SolviraTagRecord through the record's own toJson, the same form the list
 * converter writes.
 */
package converters

import com.evernote.android.room.entity.SolviraTagRecord
import com.google.gson.JsonElement
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class SolviraTagRecordSerializer : JsonSerializer<SolviraTagRecord> {

    override fun serialize(src: SolviraTagRecord, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
        return src.toJson()
    }
}
