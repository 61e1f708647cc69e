package com.evernote.client

import c2.a_2

data class AppServiceInfo(val serviceHost: String, val shardId: String) : a_2 {
    /**
     * Only the service host is exposed through a(); shardId is not.
     */
    override fun a(): String = serviceHost
}
