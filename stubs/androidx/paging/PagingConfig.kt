// Stand-in for Paging 3's PagingConfig: page size, prefetch distance and first-load size of a Pager.
package androidx.paging

class PagingConfig @JvmOverloads constructor(
    @JvmField val pageSize: Int,
    @JvmField val prefetchDistance: Int = pageSize,
    @JvmField val enablePlaceholders: Boolean = true,
    @JvmField val initialLoadSize: Int = pageSize * 3
) {
    init {
        require(pageSize > 0) { "Page size must be a positive number" }
        require(prefetchDistance >= 0) { "Prefetch distance must not be negative" }
    }
}
