package com.obnevio.velvitra.request

import zo.f_2

internal object DiscardThrowableConsumerZ : f_2<Throwable> {
    /**
     * Discards every throwable, null included; no logging and no callback.
     */
    override fun accept(t: Throwable?) {
    }
}
