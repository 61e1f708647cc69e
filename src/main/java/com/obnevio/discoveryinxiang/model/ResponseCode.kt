package com.obnevio.discoveryinxiang.model

import oe.a_2

/**
 * Each constant's flag and annotation string both equal the constant's own name.
 */
enum class ResponseCode(val flag: String) {
    @a_2("SUCCESS")
    SUCCESS("SUCCESS"),
    @a_2("INVALID_AUTH")
    INVALID_AUTH("INVALID_AUTH"),
    @a_2("SYSTEM_EXCEPTION")
    SYSTEM_EXCEPTION("SYSTEM_EXCEPTION"),
    @a_2("NOT_FOUND")
    NOT_FOUND("NOT_FOUND")
}
