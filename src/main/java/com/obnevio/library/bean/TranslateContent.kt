/*
 * Gson model for translated text segments and tags. It also has a companion check that tells
 * whether a JSON string parses into content that holds at least one segment.
 */
package com.obnevio.library.bean

import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

@Keep
class TranslateContent {
    @SerializedName("content")
    var content: List<TranslateText>? = null
    @SerializedName("tags")
    var tags: List<String>? = null

    companion object {
        fun verifyContent(content: String?): Boolean {
            return try {
                val translateContent = Gson().fromJson<TranslateContent>(content!!, object : TypeToken<TranslateContent>() {}.type)
                // A null input, unparsable JSON, a missing content list or an empty one all throw
                // here or above and end in the catch, which returns false.
                check(!translateContent.content!!.isEmpty())
                true
            } catch (e: Throwable) {
                false
            }
        }
    }
}
