/*
 * A Serializable holder of one mutable flag, isExportYxNote.
 */
package com.obnevio.eldaren.mine.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class ExportToYXNoteConfigInfo(
    var isExportYxNote: Boolean
) : Serializable
