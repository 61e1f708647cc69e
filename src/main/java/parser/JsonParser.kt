package parser

import org.json.JSONArray
import java.io.Reader

/** Reads a JSON array of strings, such as the resource ids of a note draft. */
class JsonParser {
    /** The strings of the JSON array [reader] holds; empty when it holds none. */
    fun parse(reader: Reader): List<String> {
        val text = reader.readText().trim()
        if (text.isEmpty()) return emptyList()
        val array = JSONArray(text)
        return List(array.length()) { array.getString(it) }
    }

    /** Output of a tag check: the tag that failed it, if any, and why (1: tag not supported; 0: no failure). */
    class TagCheckResult {
        @JvmField
        var tag: String? = null
        @JvmField
        var status: Int = 0
    }
}
