/*
 * Adapts a Kotlin function to an RxJava Consumer by calling it with each value.
 */
package com.obnevio.velvitra.request

import io.reactivex.functions.Consumer

internal class FunctionConsumer<T>(val function: (T) -> Unit) : Consumer<T> {
    override fun accept(value: T) {
        function.invoke(value)
    }
}
