package com.obnevio.eldaren.http

import kotlinx.coroutines.h0_2
import kotlinx.coroutines.w0_2

object ApiScopeHolder {

    /**
     * Built once, on the first getScope call, and then shared by every caller.
     */
    private val scope: h0_2 by lazy {
        w0_2.b()
    }

    fun getScope(): h0_2 = scope

}
