package com.obnevio.extensions

import android.webkit.ValueCallback

/**
 * Hands the result of an evaluated script to the caller's callback.
 */
internal class JsResultCallback(private var owner: ((String?, Throwable?) -> Unit)?)
        : ValueCallback<String> {
    /**
     * The Throwable passed on here is always null; errors come only from loading the script.
     */
    override fun onReceiveValue(value: String?) {
        owner?.invoke(value, null)
    }
}
