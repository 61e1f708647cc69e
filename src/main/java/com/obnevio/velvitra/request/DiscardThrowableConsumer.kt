/*
 * Swallows any error it receives, so a subscriber can ignore failures without reacting.
 */
package com.obnevio.velvitra.request

import io.reactivex.functions.Consumer

internal object DiscardThrowableConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
    }
}
