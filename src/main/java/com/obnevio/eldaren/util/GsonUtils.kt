package com.obnevio.eldaren.util

import com.google.gson.Gson
import com.google.gson.JsonParser

object GsonUtils {
    @JvmStatic
    val gson by lazy {
        Gson()
    }

    @JvmStatic
    fun toJson(any: Any?): String {
        return gson.toJson(any)
    }

    // Returns an empty list when the JSON cannot be parsed as an array of t.
    @JvmStatic
    fun <T> parseList(json: String?, t: Class<T>): List<T> {
        return runCatching {
            // asJsonArray throws when the top-level value is not an array; one element that fails
            // to convert also empties the whole result.
            val jsonArray = JsonParser().parse(json).asJsonArray
            jsonArray.map {
                gson.fromJson(it, t)
            }
        }.getOrElse { emptyList() }
    }
}
