/*
 * Holds a single flag for whether all channels are shown.
 */
package com.obnevio.discoveryinxiang.model

class AllChannel(val showAllChannel: Boolean = false)
