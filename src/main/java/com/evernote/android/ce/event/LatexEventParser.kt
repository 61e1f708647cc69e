package com.evernote.android.ce.event

import com.squareup.moshi.Moshi

/**
 * Reads the events the formula editor page sends: a JSON object whose "name" is the event's wire
 * name ([messageId]: "parseLatexInfo", "getLatexInfo") and whose "result" is the event's value.
 */
class LatexEventParser(private val moshi: Moshi) {

    /** The event [json] stands for; null for an unknown name or text that is no such object. */
    fun parse(json: String): LatexEvent? {
        val map = runCatching { moshi.adapter(Map::class.java).fromJson(json) }.getOrNull() ?: return null
        val result = map["result"]
        return when (map["name"]) {
            messageId(ParseLatexInfoEvent::class.java) -> ParseLatexInfoEvent(result == true)
            messageId(GetLatexInfoEvent::class.java) -> GetLatexInfoEvent(result as? String ?: "")
            else -> null
        }
    }
}
