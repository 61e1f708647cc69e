package app.library

/** Image extensions the library shows with the photo icon. */
enum class ImageType(val typeName: String) {
    JPG("JPG"), JPEG("JPEG"), PNG("PNG"), GIF("GIF"), BMP("BMP"), WEBP("WEBP"), HEIC("HEIC")
}

/** Audio extensions the library shows with the audio icon. */
enum class AudioFormat(val typeName: String) {
    MP3("MP3"), WAV("WAV"), MPEG("MPEG"), MPEG4("MPEG4"), AMR("AMR"), M4A("M4A")
}

/** Video extensions the library shows with the video icon. */
enum class VideoFormat(val typeName: String) {
    MP4("MP4"), MOV("MOV"), M4V("M4V"), MKV("MKV")
}

/** Document extensions the library shows with their own icons. */
enum class SupportFileFormat(val typeName: String) {
    FORMAT_DOC("DOC"), FORMAT_PPT("PPT"), FORMAT_XLS("XLS"), FORMAT_PDF("PDF")
}
