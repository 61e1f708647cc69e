/*
 * Page load states that LibraryViewModel posts to loadState.
 */
package com.obnevio.library.viewmodel

/**
 * 页面加载状态
 */
enum class LoadState(val id: Int) {
    NORMAL(0),
    LOADING(1),
    EMPTY(2),
    /**
     * 加载失败
     */
    ERROR(3)

}
