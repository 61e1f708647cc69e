package encoding

import java.io.File

/** Image files as Base64 text, for requests that carry the image inline. */
object ImageEncoder {

    /** The bytes of the file at [path] as one line of Base64 text. */
    @JvmStatic
    fun encode(path: String): String = Base64Codec.encode(File(path).readBytes())
}
