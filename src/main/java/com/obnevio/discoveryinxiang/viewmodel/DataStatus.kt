/*
 * Two flags recording whether the user's channel list and the other list are empty.
 */
package com.obnevio.discoveryinxiang.viewmodel

data class DataStatus(
    val myChannelEmpty: Boolean,
    val otherEmpty: Boolean
)
