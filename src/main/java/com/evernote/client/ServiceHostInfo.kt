package com.evernote.client

/** Names the service host that something is served from. */
interface ServiceHostInfo {
    fun host(): String
}
