package com.obnevio.library.bean

import oe.a_2

/**
 * materials may be null, independently of hasMore, so callers handle both.
 */
data class LibrarySearchBean(
        @a_2("hasMore") val hasMore: Boolean,
        @a_2("materials") val materials: List<MaterialInfoBean>?
)
