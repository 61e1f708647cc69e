package com.obnevio.supernote.note

import android.content.ComponentCallbacks

class GsonInjector(
    private val thisInject: ComponentCallbacks, private val qualifier: vv.a_2?,
    private val parameters: (() -> Any?)?
) : () -> com.google.gson.j_2 {
    /**
     * Resolves the instance again on every call, passing qualifier and parameters through
     * unchanged.
     */
    override fun invoke(): com.google.gson.j_2 {
        return com.davemorrissey.labs.subscaleview.c_2.P0(thisInject)
            .h(com.google.gson.j_2::class, qualifier, parameters)
    }
}
