package app.util

import com.evernote.android.edam.EDAMHashUtil

/**
 * Conversions between the app's stored forms: yes/no codes (1 no, 2 yes) and hash bytes as hex.
 */
object ConvertUtils {

    /** A yes/no code as a boolean: 2 is yes, 1 is no. */
    @JvmStatic
    fun toBoolean(code: Int): Boolean = code == 2

    @JvmStatic
    fun toFlag(code: Int): Boolean = toBoolean(code)

    /** The bytes as lowercase hex, two digits each. */
    @JvmStatic
    fun bytesToHex(bytes: ByteArray): String = EDAMHashUtil.bytesToHex(bytes)

    @JvmStatic
    fun hashToString(hash: ByteArray): String = EDAMHashUtil.hashToString(hash)

    @JvmStatic
    fun toHashString(hash: ByteArray): String = EDAMHashUtil.hashToString(hash)
}
