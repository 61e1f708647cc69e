/*
 * One timed text segment parsed by Gson, plus mark and playing flags kept outside the annotated
 * fields.
 */
package com.obnevio.library.bean

import com.google.gson.annotations.SerializedName

data class TranslateText(
    @SerializedName("beginTime") var beginTime: Long,
    @SerializedName("endTime") var endTime: Long,
    @SerializedName("content") var content: String,
    var mark: Boolean = false,
    var playing: Boolean = false
)
