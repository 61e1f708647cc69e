/*
 * Parses a JSON array into SearchRecordBean objects with Gson, and never returns null.
 */
package eldaren.model

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.eldaren.bean.SearchRecordBean

object SearchRecordParser {
fun parseSearchRecords(json: String?): List<SearchRecordBean> {
    return try {
        val gson = Gson()
        val type = object : TypeToken<List<SearchRecordBean>>() {}.type
        // Null or blank input makes Gson return null, and malformed input throws; both end as an
        // empty list.
        gson.fromJson<List<SearchRecordBean>>(json, type) ?: emptyList()
    } catch (e: Exception) {
        emptyList()
    }
}
}
