package com.obnevio.velvitra.request

import zo.f_2

internal object DiscardThrowableConsumer : f_2<Throwable> {
    /**
     * Swallows every throwable, null included; nothing is logged or reported.
     */
    override fun accept(t: Throwable?) {
    }
}
