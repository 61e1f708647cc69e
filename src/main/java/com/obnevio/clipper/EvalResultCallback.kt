/*
 * Ignores the evaluated value and starts the clipper's DOM change timer once the script has run.
 */
package com.obnevio.clipper

import android.webkit.ValueCallback

class EvalResultCallback(private val clipper: WebViewClipper) : ValueCallback<String> {
    override fun onReceiveValue(value: String?) {
        WebViewClipper.startDomChangeTimer(clipper)
    }
}
