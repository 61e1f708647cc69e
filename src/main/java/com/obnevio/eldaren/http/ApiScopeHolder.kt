/*
 * Exposes Dispatchers.IO through getScope, resolved lazily on first access and returned unchanged
 * afterwards.
 */
package com.obnevio.eldaren.http

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

object ApiScopeHolder {

    @get:JvmName("scopeValue")
    private val scope: CoroutineDispatcher by lazy {
        Dispatchers.IO
    }

    fun getScope(): CoroutineDispatcher = scope

}
