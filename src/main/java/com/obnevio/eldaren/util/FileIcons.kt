/*
 * Maps a MIME type to a file-icon drawable in two steps: MimeTypes' category map gives the
 * category, then the local table gives the icon.
 */
package com.obnevio.eldaren.util

import com.evernote.util.MimeTypes
import com.obnevio.eldaren.R

object FileIcons {

    private val iconMap: Map<String, Int> by lazy {
        mapOf(
            "PDF" to R.drawable.ic_file_pdf,
            "Document" to R.drawable.ic_file_word,
            "Spreadsheet" to R.drawable.ic_file_excel,
            "Presentation" to R.drawable.ic_file_ppt,
            "Keynote" to R.drawable.ic_file_keynote,
            "Page" to R.drawable.ic_file_page,
            "Number" to R.drawable.ic_file_numbers,
            "Archive" to R.drawable.ic_file_archive,
            "Audio" to R.drawable.ic_file_audio,
            "Video" to R.drawable.ic_file_video,
            "Image" to R.drawable.ic_file_image,
            "Other" to R.drawable.ic_file_other
        )
    }

    @JvmStatic
    fun getFileIconRes(mimeType: String): Int? {
        //根据mimeType获得文件类型"PDF", "Document", "Spreadsheet", "Presentation", "Page,""Number", "PDF", "Other"
        val key = when {
            mimeType.contains("image") -> "image/*"
            mimeType.contains("audio") -> "audio/*"
            mimeType.contains("video") -> "video/*"
            else -> mimeType
        }
        // Yields null when the key has no category or the category has no icon here.
        return iconMap[MimeTypes.getCategoryMap()[key]]
    }

}
