/*
 * Resolves a MIME type for a file extension. It checks a fixed table first, then the platform's
 * MimeTypeMap, then the caller's fallback.
 */
package mime

import android.webkit.MimeTypeMap
import java.util.Locale

/** MIME types of file extensions (or of a file category such as "pdf"), with a fallback when unknown. */
object MimeUtils {
    /**
     * Keys are lower-case with no dot, matching the form getMimeType looks up. Entries here take
     * precedence over the platform mapping.
     */
    private val TYPES = mapOf(
        "jpg" to "image/jpeg", "jpeg" to "image/jpeg", "png" to "image/png", "gif" to "image/gif",
        "bmp" to "image/bmp", "webp" to "image/webp", "heic" to "image/heic",
        "pdf" to "application/pdf", "txt" to "text/plain", "text" to "text/plain", "html" to "text/html",
        "doc" to "application/msword",
        "docx" to "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
        "xls" to "application/vnd.ms-excel",
        "xlsx" to "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
        "ppt" to "application/vnd.ms-powerpoint",
        "pptx" to "application/vnd.openxmlformats-officedocument.presentationml.presentation",
        "pages" to "application/vnd.apple.pages", "key" to "application/vnd.apple.keynote",
        "numbers" to "application/vnd.apple.numbers",
        "mp3" to "audio/mpeg", "m4a" to "audio/mp4", "aac" to "audio/aac", "amr" to "audio/amr",
        "wav" to "audio/wav", "ogg" to "audio/ogg",
        "mp4" to "video/mp4", "mov" to "video/quicktime", "3gp" to "video/3gpp", "avi" to "video/x-msvideo",
        "zip" to "application/zip", "rar" to "application/x-rar-compressed", "7z" to "application/x-7z-compressed"
    )

    /** The MIME type of [extension] (with or without a leading dot), or [fallback] when unknown. */
    @JvmStatic
    fun getMimeType(extension: String?, fallback: String?): String? {
        // Null or empty input returns the fallback without any lookup.
        if (extension.isNullOrEmpty()) return fallback
        // Normalizes before lookup, so ".JPG" becomes "jpg", which the table maps to image/jpeg.
        // Locale.ROOT keeps the lower-casing the same whatever the device language.
        val ext = extension.removePrefix(".").lowercase(Locale.ROOT)
        return TYPES[ext] ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: fallback
    }
}
