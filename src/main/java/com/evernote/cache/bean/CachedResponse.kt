package com.evernote.cache.bean

import androidx.annotation.Keep

/**
 *  @desc  数据结果
 *
 */
@Keep
class CachedResponse<T> {
    /**
     * 是否是缓存
     */
    var isCache: Boolean = false

    /**
     * 时候请求成功
     */
    val isSuccess: Boolean
        get() = error == null && responseBody != null

    /**
     * 结果错误
     */
    var error: Throwable? = null

    /**
     * 相应的数据
     */
    var responseBody: T? = null
}
