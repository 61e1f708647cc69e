/*
 * Accepts a throwable and does nothing with it, so errors pass with no effect.
 */
package com.obnevio.velvitra.request

import io.reactivex.functions.Consumer

internal object DiscardThrowableConsumerX : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
    }
}
