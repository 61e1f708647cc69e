package com.evernote.client

data class AppServiceInfo(val serviceHost: String, val shardId: String) : ServiceHostInfo {
    /**
     * Only the service host is exposed through host(); shardId is not.
     */
    override fun host(): String = serviceHost
}
