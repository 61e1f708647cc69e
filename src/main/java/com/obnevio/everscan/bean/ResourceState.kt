/*
 * Mutable record pairing a type code, which starts at -1, with a count and a total size.
 */
package com.obnevio.everscan.bean

import androidx.annotation.Keep

@Keep
class ResourceState {
    var type:Int = -1
    var count = 0
    var total_size:Long = 0
    override fun toString(): String {
        return "ResourceState(type=$type, count=$count, total_size=$total_size)"
    }
}
