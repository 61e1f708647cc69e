/*
 * Holds the four co-space limits of one service level. The factory sets them by name in argument
 * order, and every limit stays 0 until set.
 */
package com.obnevio.velvitra.bean

import androidx.annotation.Keep

/** Co-space limits of one service level; -1 means no limit. */
@Keep
class PayWallProto {
    var spaceJoinLimit: Int = 0
    var spaceCreateLimit: Int = 0
    var notebookLimit: Int = 0
    var memberLimit: Int = 0

    companion object {
        @JvmStatic
        fun createPayWallProto(spaceJoinLimit: Int, spaceCreateLimit: Int, notebookLimit: Int, memberLimit: Int): PayWallProto {
            val proto = PayWallProto()
            proto.spaceJoinLimit = spaceJoinLimit
            proto.spaceCreateLimit = spaceCreateLimit
            proto.notebookLimit = notebookLimit
            proto.memberLimit = memberLimit
            return proto
        }
    }
}
