package text2

import logging.TaggedLogger

/**
 * Small text helpers: joins of parts into debug log lines and SQL/HTML snippets, and the lists of
 * file extensions (image, document, thumbnail) that library screens compare against. Type
 * lists hold codes 1..n; the name functions turn a code into its extension.
 */
object LogFormat {
    private val IMAGE = arrayOf("JPG", "JPEG", "PNG", "GIF", "BMP", "WEBP", "HEIC")
    private val DOCUMENT = arrayOf("DOC", "DOCX", "PDF", "TXT", "XLS", "XLSX", "PPT", "PPTX", "PAGES", "KEY", "NUMBERS")
    private val THUMBNAIL = arrayOf("JPG", "JPEG", "PNG", "GIF", "BMP", "WEBP")

    @JvmStatic
    fun getImageTypes(): IntArray = IntArray(IMAGE.size) { it + 1 }

    @JvmStatic
    fun imageExtensionName(code: Int): String = IMAGE[code - 1]

    @JvmStatic
    fun getDocumentTypes(): IntArray = IntArray(DOCUMENT.size) { it + 1 }

    @JvmStatic
    fun documentExtension(code: Int): String = DOCUMENT[code - 1]

    @JvmStatic
    fun thumbnailFormats(): IntArray = IntArray(THUMBNAIL.size) { it + 1 }

    @JvmStatic
    fun thumbnailFormatName(code: Int): String = THUMBNAIL[code - 1]

    /** One exported item: the parts in order, then the closing [tail]. */
    @JvmStatic
    fun formatItem(title: String?, time: String?, annotate: String?, annotateHtml: String?, tail: String): String =
        StringBuilder().append(title ?: "").append(time ?: "").append(annotate ?: "").append(annotateHtml ?: "")
            .append(tail).toString()

    @JvmStatic
    fun joinWith(s: String, c: Char): StringBuilder = StringBuilder(s).append(c)

    @JvmStatic
    fun buildJson(a: String, b: String?, c: String, d: String?, e: String): String =
        StringBuilder(a).append(b).append(c).append(d).append(e).toString()

    @JvmStatic
    fun concat(a: String, b: Int, c: String, d: Int): String = a + b + c + d

    @JvmStatic
    fun appendFourToString(builder: StringBuilder, a: String, b: String, c: String, d: String): String =
        builder.append(a).append(b).append(c).append(d).toString()

    /** Appends [value] to [builder] and logs the line at debug level. */
    @JvmStatic
    fun appendAndLog(builder: StringBuilder, value: Any?, log: TaggedLogger, t: Throwable?) {
        log.debugWithThrowable(builder.append(value).toString(), t)
    }

    @JvmStatic
    fun logMessage(a: String, b: String?, c: String, log: TaggedLogger, t: Throwable?) =
        log.debugWithThrowable(a + b + c, t)

    @JvmStatic
    fun logFlag(label: String, value: Boolean, log: TaggedLogger, t: Throwable?) =
        log.debugWithThrowable(label + value, t)
}
