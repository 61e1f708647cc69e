/*
 * Builds a SolviraTagRecord from a JSON object by reading the optional itemTagGuid and tags
 * fields; tags are decoded through the Gson context using SolviraTagListToken's element type.
 */
package converters

import android.util.Log
import com.evernote.android.room.entity.SolviraTag
import com.evernote.android.room.entity.SolviraTagRecord
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import logging.Logger2
import java.lang.reflect.Type

internal class SolviraTagRecordDeserializer : JsonDeserializer<SolviraTagRecord>{

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext?): SolviraTagRecord {
        // This call sits outside runCatching, so input that is not a JSON object throws.
        val jsonObject = json.asJsonObject
        // The record starts with empty values, so any missing field keeps its default.
        val tagRecord = SolviraTagRecord("","")
        runCatching {
            if (jsonObject.has("itemTagGuid")) {
                val itemTagGuid = jsonObject["itemTagGuid"]
                tagRecord.id = itemTagGuid.asString
            }
            if (jsonObject.has("tags")) {
                // With no context, tags fall back to an empty list.
                val tags = context?.deserialize<ArrayList<SolviraTag>>(jsonObject.getAsJsonArray("tags"), SolviraTagListToken().type)
                    ?: ArrayList()

                tagRecord.tags = tags
            }
        }.onFailure {
            if (Logger2.isLoggable(Log.WARN, null)) {
                Logger2.log(Log.WARN, null, it, "\u3010kollector\u3011 something wrong when deserialize  SolviraTagRecord")
            }
        }
        return tagRecord
    }
}
