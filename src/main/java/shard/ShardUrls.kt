package shard

import com.evernote.util.ServiceLocator

/** The server addresses of a shard of the current account's service: <serviceUrl>/shard/<shardId>/... */
object ShardUrls {
    @JvmStatic
    fun getNoteStoreUrl(shardId: String?): String = getWebPrefixUrl(shardId) + "notestore"

    @JvmStatic
    fun getWebPrefixUrl(shardId: String?): String =
        "${ServiceLocator.accountManager().account.info().serviceUrl}/shard/$shardId/"
}
