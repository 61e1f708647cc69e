package shard

import com.evernote.util.ServiceLocator

/** The server addresses of a shard of the current account's service: <serviceUrl>/shard/<shardId>/... */
object ShardUrls {
    private val SHARD_IN_URL = Regex("/shard/([^/]+)")

    /** The shard id that [url] names (.../shard/<shardId>/...), or null when it names none. */
    @JvmStatic
    fun getShardId(url: String?): String? = url?.let { SHARD_IN_URL.find(it)?.groupValues?.get(1) }

    @JvmStatic
    fun getNoteStoreUrl(shardId: String?): String = getWebPrefixUrl(shardId) + "notestore"

    @JvmStatic
    fun getWebPrefixUrl(shardId: String?): String =
        "${ServiceLocator.accountManager().account.info().serviceUrl}/shard/$shardId/"
}
