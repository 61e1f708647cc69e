/*
 * Runtime-visible function annotation carrying a cache key, a cache period and a cache policy.
 */
package app.cache

import cache.CachePolicy

@MustBeDocumented
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Cacheable(
    val cacheKey: String = "",
    val cachePeriod: Long = -1,
    val strategy: CachePolicy = CachePolicy.FIRST_CACHE_SECOND_NET
)
