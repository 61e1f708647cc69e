package com.evernote.publicinterface

/** The two URI scheme prefixes of the app's own deep links; toString gives the prefix. */
enum class DeepLinkSchemes(private val prefix: String) {
    PRIMARY("evernote://"),
    SECONDARY("obnevio://");

    override fun toString(): String = prefix
}
