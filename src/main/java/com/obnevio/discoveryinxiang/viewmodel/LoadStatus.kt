/*
 * Four load phases; the channel update posts SUCCESS or FAILURE.
 */
package com.obnevio.discoveryinxiang.viewmodel

enum class LoadStatus{
    NORMAL,
    PROCESSING,
    SUCCESS,
    FAILURE
}
