/*
 * Wraps a single nullable tag, which is null until set.
 */
package com.obnevio.eldaren.bean

import androidx.annotation.Keep
import com.evernote.android.room.entity.SolviraTag

@Keep
class TagResponse {
    var tag: SolviraTag?= null
}
