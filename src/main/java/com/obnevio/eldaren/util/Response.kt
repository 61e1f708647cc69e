/*
 * Holder for a code, a message and a UserProfile list, with value equality over all three fields.
 */
package com.obnevio.eldaren.util

internal class Response {
    var code: Int? = null
    var message: String? = null
    var data: List<UserProfile>? = null
    override fun equals(other: Any?): Boolean {
        if (other === this) return true
        if (other !is Response) return false
        if (code != other.code) return false
        if (message != other.message) return false
        return if (data != other.data) false else true
    }

    override fun hashCode(): Int {
        // Combines the fields with the usual 31 multiplier and 0 for null, matching equals.
        var result = code?.hashCode() ?: 0
        result = 31 * result + (message?.hashCode() ?: 0)
        result = 31 * result + (data?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Response(code=$code, message=$message, data=$data)"
    }

}
