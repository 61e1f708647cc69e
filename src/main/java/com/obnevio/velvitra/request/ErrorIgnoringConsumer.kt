/*
 * Consumes errors raised while a request runs; accept returns without acting on the throwable.
 */
package com.obnevio.velvitra.request

import network.RequestCallback
import io.reactivex.functions.Consumer

/**
 * 处理请求过程中抛出的异常，目前不做处理。
 */
internal class ErrorIgnoringConsumer(private val callback: RequestCallback?) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
       //暂时不管
    }
}
