/*
 * Supplies a Gson instance from Koin on every call. It finds the container through the given
 * component callbacks and passes the qualifier and parameters through unchanged.
 */
package com.obnevio.supernote.note

import android.content.ComponentCallbacks

class GsonInjector(
    private val componentCallbacks: ComponentCallbacks, private val qualifier: org.koin.core.qualifier.Qualifier?,
    private val parameters: org.koin.core.parameter.ParametersDefinition?
) : () -> com.google.gson.Gson {
    override fun invoke(): com.google.gson.Gson {
        return com.davemorrissey.labs.subscaleview.EldarenUtil.getKoinFrom(componentCallbacks)
            .get(com.google.gson.Gson::class, qualifier, parameters)
    }
}
