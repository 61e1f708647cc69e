/*
 * Turns calls on a write-callback proxy into PrintCallback results: onWriteFinished reports
 * success, any other method reports failure, and a null callback ignores both.
 */
package com.obnevio.utils

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

internal class WriteResultHandler(private val printCallback: WebViewPdfPrinter.PrintCallback?) : InvocationHandler {
    override fun invoke(proxy: Any?, method: Method, args: Array<out Any>?): Any? {
        if (method.name == "onWriteFinished") {
            printCallback?.onSuccess()
        } else {
            printCallback?.onFailure()
        }
        return null
    }
}
