package com.obnevio.eldaren.fragment

import kotlin.jvm.functions.Function0

/**
 * Creates a new SolviraTagFragment on every call. Nothing is cached.
 */
internal object TagFragmentFactory : Function0<SolviraTagFragment> {
    override fun invoke() = SolviraTagFragment()
}
