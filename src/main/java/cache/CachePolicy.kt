/*
 * Declares five enum constants naming caching policies; the enum carries no behaviour itself.
 */
package cache

enum class CachePolicy {
    FIRST_CACHE_SECOND_NET,
    IF_NO_CACHE_THEN_NET,
    NET_ON_START_DAY_OTHER_CACHE,
    WITHOUT_NET_REQUEST_CACHE,
    FROM_NET
}
