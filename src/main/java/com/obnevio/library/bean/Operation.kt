package com.obnevio.library.bean

/**
 * Operation on a library material, as the material service's status field carries it.
 */
enum class Operation(val id: Int) {
    CREATE(1),
    UPDATE(2),
    DELETE(3)
}
