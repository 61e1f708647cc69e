/*
 * Holds a shared template's key and shard id and parses them from a uri. A uri counts as a shared
 * template only when three things hold: it has a non-empty displayMode query parameter, its first
 * path segment is "shard", and its fifth segment is non-empty. Otherwise parse returns the single
 * EMPTY instance.
 */
package com.evernote.ui.note

import android.net.Uri

/**
 * 分享模板数据
 * @property sharedKey 分享Key
 * @property shardId 分片id
 * @property isSharedTemplate 查看的是不是共享模板
 */
data class SharedTemplateData(val sharedKey: String, val shardId: String, val isSharedTemplate: Boolean) {

    companion object {

        private val EMPTY: SharedTemplateData = SharedTemplateData("", "", false)

        /**
         * 获取一个空的分享模板数据
         */
        @JvmStatic
        fun empty(): SharedTemplateData {
            return EMPTY
        }

        /**
         * 解析Uri生成分享模板数据
         * @param uri 待解析的Uri
         * @return [SharedTemplateData] 表示当前为分享模板
         */
        @JvmStatic
        fun parse(uri: Uri?): SharedTemplateData {
            if (uri != null) {
                var displayMode = uri.getQueryParameter("displayMode")
                if (!displayMode.isNullOrEmpty()) {
                    if (uri.pathSegments.getOrNull(0) == "shard"
                        && !uri.pathSegments.getOrNull(4).isNullOrEmpty()
                    ) {
                        // The path /shard/s1/x/y/k gives sharedKey k and shardId s1.
                        return SharedTemplateData(uri.pathSegments[4], uri.pathSegments[1], true)
                    }
                }
            }
            return empty()
        }
    }

}
