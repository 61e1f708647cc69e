/*
 * Response status codes; @SerializedName lets Gson map each matching string to its constant, and
 * flag exposes the same text.
 */
package com.obnevio.discoveryinxiang.model

import com.google.gson.annotations.SerializedName

enum class ResponseCode(val flag: String) {
    @SerializedName("SUCCESS")
    SUCCESS("SUCCESS"),
    @SerializedName("INVALID_AUTH")
    INVALID_AUTH("INVALID_AUTH"),
    @SerializedName("SYSTEM_EXCEPTION")
    SYSTEM_EXCEPTION("SYSTEM_EXCEPTION"),
    @SerializedName("NOT_FOUND")
    NOT_FOUND("NOT_FOUND")
}
