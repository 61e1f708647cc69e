/*
 * Holds an optional changed title and an optional tag list; both default to null.
 */
package com.obnevio.eldaren.dialog

import com.evernote.android.room.entity.SolviraTagRecord

data class OutClipInfo(val modifyTitle: String? = null, val tags: ArrayList<SolviraTagRecord>? = null)
