/*
 * Error consumer with an empty body: every throwable it gets is dropped.
 */
package com.obnevio.velvitra.request

import io.reactivex.functions.Consumer

internal object DiscardThrowableConsumerZ : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
    }
}
