package com.obnevio.wallet.request.reply.model

/** The client a wallet payment was made from. */
enum class ClientType {
    UNDEFINED,
    ANDROID,
    IOS,
    WEB
}
