/*
 * Carries a list position and two flags saying which channel list it concerns.
 */
package com.obnevio.discoveryinxiang.viewmodel

data class NotifyItem(
    val position: Int,
    val isMyChannel: Boolean,
    val fromAllChannel: Boolean
)
