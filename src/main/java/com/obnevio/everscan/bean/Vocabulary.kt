/*
 * Serializable, open key and value entry with an id and timestamps; its toString prints id, key
 * and value but not the timestamps.
 */
package com.obnevio.everscan.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
open class Vocabulary : Serializable {
    var id: String? = null
    var key: String? = null
    var value: String? = null
    var create_time: Long = 0
    var update_time: Long = 0

    override fun toString(): String {
        return "Recording: " +
                "{" +
                "id=" + id +
                ", key=" + key +
                ", value=" + value +
                '}'
    }
}
