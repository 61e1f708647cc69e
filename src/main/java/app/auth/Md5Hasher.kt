/*
 * Exposes the single key "auth" and maps any string to the 32-character lowercase hex MD5 digest
 * of its UTF-8 bytes.
 */
package app.auth

import cache.LocalKeyIndex
import java.security.MessageDigest

open class Md5Hasher : LocalKeyIndex {
    override fun keys(): List<String> {
        return listOf("auth")
    }

    override fun lookup(string: String): String {
        val hex = MessageDigest.getInstance("MD5").digest(string.toByteArray())
            .joinToString("") { String.format("%02x", it) }
        return hex
    }
}
