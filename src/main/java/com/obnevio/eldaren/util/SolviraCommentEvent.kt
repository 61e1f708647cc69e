/*
 * Event describing a comment change on one item: the item's guid, the kind of change and,
 * optionally, the affected comment. equals and hashCode cover all three fields, so events with the
 * same content compare equal and hash alike, whichever instance created them.
 */
package com.obnevio.eldaren.util

import com.evernote.android.room.entity.SolviraComment
import eldaren.model.RecordChangeType

class SolviraCommentEvent(val solviraGuid: String?,
                             val operateType: RecordChangeType,
                             val annotation: SolviraComment? = null) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SolviraCommentEvent) return false
        if (solviraGuid != other.solviraGuid) return false
        if (operateType != other.operateType) return false
        if (annotation != other.annotation) return false
        return true
    }

    override fun hashCode(): Int {
        var result = solviraGuid?.hashCode() ?: 0
        result = 31 * result + operateType.hashCode()
        result = 31 * result + (annotation?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "SolviraCommentEventBean(solviraGuid=$solviraGuid, operateType=$operateType, annotation=$annotation)"
    }


}
