package com.obnevio.library.bean

/**
 * Status codes of the third-party material service's common response.
 */
enum class ResponseStatus(val id: Int) {
    SERVER_BUSY(503)
}
