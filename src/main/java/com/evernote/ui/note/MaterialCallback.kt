package com.evernote.ui.note

/**
 *@describe: 素材转换回调工具类
 */
interface MaterialCallback {

    // 转换素材成功
    fun onSuccess()

    // 转换素材失败
    fun onFailure()
}
