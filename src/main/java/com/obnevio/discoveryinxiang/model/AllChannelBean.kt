/*
 * Mutable holder for whether all channels are shown.
 */
package com.obnevio.discoveryinxiang.model

class AllChannelBean(var showAllChannel: Boolean) {
}
