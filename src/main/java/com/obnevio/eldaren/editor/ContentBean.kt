/*
 * Wraps editor input as a size, text, tags and attachments, with helpers that judge emptiness,
 * show a toast when empty, compare two beans, and turn tags into SolviraTagRecord rows.
 */
package com.obnevio.eldaren.editor

import android.content.Context
import android.widget.Toast
import androidx.annotation.Keep
import com.evernote.Evernote
import com.evernote.android.ce.eldaren.AttachmentInfo
import com.evernote.android.ce.eldaren.LightNoteTagBean
import com.evernote.android.room.entity.SolviraTagRecord
import com.obnevio.eldaren.R

@Keep
data class ContentBean(val size: Int,
                       val content: String = "",
                       val tag: List<LightNoteTagBean>? = listOf(),
                       val resources: List<AttachmentInfo>? = null) {

    /**
     * Empty only when size is zero or negative and both resources and tag are null or empty; for
     * example, size 0 with one tag counts as not empty.
     */
    fun isEmpty(): Boolean {
        if (size <= 0) {
            if (resources.isNullOrEmpty() && tag.isNullOrEmpty()) {
                return true
            }
        }
        return false
    }

    fun checkHasContent(): Boolean {
        if (isEmpty()) {
            val context: Context = Evernote.getEvernoteApplicationContext()
            Toast.makeText(context, R.string.eldaren_input_is_empty, Toast.LENGTH_SHORT).show()
        }
        return !isEmpty()
    }

    fun hasContent(): Boolean {
        return !isEmpty()
    }

    /**
     * Tags and size are ignored here, and null resources count as an empty list; attachments match
     * when the counts are equal and every right-hand item is found on the left.
     */
    fun sameContent(bean: ContentBean?): Boolean {
        if (bean == null) {
            return false
        }
        if (content != bean.content) {
            return false
        }
        val leftAttachmentInfos: List<AttachmentInfo> = resources ?: mutableListOf()
        val rightAttachmentInfos: List<AttachmentInfo> = bean.resources ?: mutableListOf()

        return leftAttachmentInfos.size == rightAttachmentInfos.size && rightAttachmentInfos.all {
            leftAttachmentInfos.contains(it)
        }
    }

    /**
     * A null tag list yields an empty ArrayList rather than null.
     */
    fun toSolviraTagRecords(): java.util.ArrayList<SolviraTagRecord> {
        val list = arrayListOf<SolviraTagRecord>()
        list.addAll(tag?.map {
            SolviraTagRecord(it.id, it.content)
        } ?: listOf())
        return list
    }
}
