/*
 * Exactly two refresh kinds exist: EMPTY and REFRESH.
 */
package com.obnevio.discoveryinxiang.viewmodel

enum class RefreshType {
    EMPTY,REFRESH
}
