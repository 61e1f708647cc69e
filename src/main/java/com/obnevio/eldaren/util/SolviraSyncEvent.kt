/*
 * A data class that carries a single integer event code, which defaults to 0.
 */
package com.obnevio.eldaren.util

data class SolviraSyncEvent(val event:Int = 0)
