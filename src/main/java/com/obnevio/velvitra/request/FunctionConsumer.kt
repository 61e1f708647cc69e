package com.obnevio.velvitra.request

import zo.f_2

/**
 * Wraps a Kotlin lambda; every value is passed straight to it.
 */
internal class FunctionConsumer<T>(val function: (T) -> Unit) : f_2<T> {
    override fun accept(channel: T) {
        function.invoke(channel)
    }
}
