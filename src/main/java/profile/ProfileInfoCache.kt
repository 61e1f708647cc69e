/*
 * Caches a nickname and avatar URL per integer id in a concurrent map; lookups of unknown ids
 * return null, and a repeated put overwrites.
 */
package profile

import java.util.concurrent.ConcurrentHashMap

object ProfileInfoCache {

    private val cache = ConcurrentHashMap<Int, ProfileInfo>()

    fun getProfile(id: Int) = cache[id]

    fun putProfile(id: Int, name: String, avatarUrl: String?) {
        cache[id] = ProfileInfo(name, avatarUrl)
    }

    data class ProfileInfo(val nickName: String?, val avatarUrl: String?)

}
