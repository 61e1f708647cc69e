/*
 * Holds one excerpt record as mutable fields, with a toString that prints id, title, size, hash
 * and content but leaves out both timestamps.
 */
package com.obnevio.everscan.bean

import androidx.annotation.Keep

@Keep
class Excerpt {
    var id: String? = null
    var title: String? = null
    var content: String? = null
    var create_time: Long = 0
    var update_time: Long = 0
    var size:Long = 0
    var hash:String? = null
    override fun toString(): String {
        return "Excerpt: " +
                "{" +
                "id=" + id +
                ", title=" + title +
                ", size=" + size +
                ", hash=" + hash +
                ", content=" + content +
                '}'
    }
}
