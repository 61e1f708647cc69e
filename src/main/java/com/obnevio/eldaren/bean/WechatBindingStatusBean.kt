/*
 * Holds one mutable boolean, wxStatus, for a WeChat binding status.
 */
package com.obnevio.eldaren.bean

import androidx.annotation.Keep

@Keep
data class WechatBindingStatusBean(var wxStatus: Boolean)
