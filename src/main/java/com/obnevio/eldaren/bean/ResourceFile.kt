/*
 * Attachment metadata whose rgb JSON text is lazily parsed into a cached string list.
 */
package com.obnevio.eldaren.bean

import androidx.annotation.Keep
import com.evernote.android.room.EldarenDatabase
import com.google.gson.reflect.TypeToken

/**
 * 资源附件信息
 *
 */
@Keep
class ResourceFile {

    var resourceGuid: String = ""

    var resourceHash: String = ""

    var mime: String = ""

    var fileName: String = ""

    var extension: String = ""

    var resourceSize: Int = 0

    var height: Int = 0

    var width: Int = 0

    var rgb: String? = null

    private var rgbList: List<String>? = null

    fun getRgbList(): List<String>? {
        // A parse failure is swallowed here and leaves the cache null, so the next call tries
        // again.
        runCatching {
            // Parsing happens only while the cache is empty, so later changes to rgb are ignored
            // until the cache is cleared.
            if (rgbList == null) {
                rgbList = if (rgb.isNullOrEmpty()) null else EldarenDatabase.instance().fromJson<List<String>>(rgb, RgbListTypeToken().type)
            }
        }
        return rgbList
    }

    /**
     * Replaces the cache without touching rgb.
     */
    fun setRgbList(rgbList: List<String>?) {
        this.rgbList = rgbList
    }

    /**
     * The subclass keeps the List<String> element type available for parsing.
     */
    private class RgbListTypeToken : TypeToken<List<String>>()
}
