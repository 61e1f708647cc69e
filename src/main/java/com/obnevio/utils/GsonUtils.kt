/*
 * Wraps Gson so conversion errors do not throw: toJson yields an empty string on failure, and
 * fromJson logs the error and returns null.
 */
package com.obnevio.utils

import com.google.gson.Gson
import logging.Logger2

object GsonUtils {
private val gson: Gson = Gson()

fun toJson(any: Any?): String = runCatching {
    gson.toJson(any)
}.getOrNull() ?: ""

fun <T : Any> fromJson(jsonStr: String?, type: Class<T>): T? = runCatching {
    Gson().fromJson(jsonStr, type)
}.onFailure { e ->
    val logger = Logger2.instance
    if (logger.isLoggable(6, null)) {
        logger.log(6, null, e, "error:${e.message}")
    }
}.getOrNull()
}
