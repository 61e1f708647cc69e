package com.obnevio.velvitra.request

import zo.f_2

internal object DiscardThrowableConsumerX : f_2<Throwable> {
    /**
     * Ignores every throwable, null included, without logging or reporting it.
     */
    override fun accept(t: Throwable?) {
    }
}
