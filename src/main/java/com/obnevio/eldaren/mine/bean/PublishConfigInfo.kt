package com.obnevio.eldaren.mine.bean

import androidx.annotation.Keep

import com.obnevio.eldaren.bean.SolviraRoomInfo

import java.io.Serializable

/**
 * defaultCollectionInfo has no default and must be passed, even as null; serializing also needs
 * SolviraRoomInfo serializable.
 */
@Keep
data class PublishConfigInfo(
    /**
     * 收集含评论
     */
    var commentPublish: Boolean,
    /**
     * 构建笔记本
     */
    var publishCollection: Boolean,
    /**
     * 默认笔记本guid
     */
    var defaultCollectionGuid: String? = null,
    /**
     * 默认笔记本信息
     */
    var defaultCollectionInfo: SolviraRoomInfo?
): Serializable
