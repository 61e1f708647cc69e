/*
 * Turns a server clip result into a saved web-page Solvira. One guid, generated per call, keys the
 * saved HTML content, the list of original image links, the cover thumbnail and the Solvira
 * itself. The result reaches the caller only through the callback of the asynchronous content
 * save. ClipShareCache, looked up by baseURL, is the shared state that lets edits made to an
 * outside clip override the server title and supply tags.
 */
package com.obnevio.eldaren.clip

import com.evernote.Evernote
import com.evernote.android.room.entity.Solvira
import com.evernote.android.room.types.KollectionType
import com.obnevio.eldaren.bean.SolviraImgInfo
import com.obnevio.eldaren.dialog.ClipShareCache
import com.obnevio.eldaren.repository.file.SolviraFileRepository
import com.obnevio.eldaren.util.applyImgInfo
import app.util.AppUtils.logDebug
import app.util.AppUtils.logError
import java.net.URL

/**
 * Flow: save the HTML content first, and only on success save the image sources and build the
 * Solvira. resultBlock receives (false, null) when the content save fails.
 */
object EldarenClipResultHandler {
    /**
     * 创建对应网页剪藏实体
     */
    private fun createWebClipCollection(
        resultBean: EldarenClipResultBean,
        solviraGuid: String
    ): Solvira {
        //读取外部剪藏的修改内容
        var outClipInfo = ClipShareCache.loadByUrl(resultBean.baseURL)
        // The title edited in the cache wins over the server title. Tags come only from the cache,
        // so they stay null when no entry exists for baseURL.
        val builder = Solvira.SolviraBuilder()
        builder.setGuid(solviraGuid)
        builder.setTitle(outClipInfo?.modifyTitle ?: resultBean.title)
        builder.setType(KollectionType.WEB_PAGE)
        //外部剪藏的标签添加进记录，内部剪藏为空
        builder.setTags(outClipInfo?.tags)
        builder.setIpProvinces(resultBean.baseURL)
        val solvira = builder.build()

        // The thumbnail is attached after build and may be null, which leaves the Solvira without
        // a cover.
        solvira.applyImgInfo(getThumbnailInfo(resultBean, solviraGuid))
        return solvira
    }

    private fun getThumbnailInfo(
        resultBean: EldarenClipResultBean,
        solviraGuid: String
    ): SolviraImgInfo? {
        // A missing cover gives null. Download failures are logged and also give null, so the
        // solvira is still built, only without a thumbnail.
        return kotlin.runCatching {
            if (resultBean.coverSrc.isNullOrEmpty()) {
                null
            } else {
                // A malformed cover string or a failed download throws here, and runCatching turns
                // that into null.
                val url = URL(resultBean.coverSrc)
                url.readBytes().let { SolviraFileRepository.createImageInfo(solviraGuid, it) }
            }
        }.onFailure {
            logError("EldarenClipResultHandler下载封面图失败",it)
        }.getOrNull()
    }

    /**
     * 处理剪藏html内容
     */
    private fun processSaveHtml(
        solviraGuid: String,
        bean: EldarenClipResultBean,
        saveSolviraResult: (Boolean, Solvira?) -> Unit
    ) {
        SolviraFileRepository.saveContentAsync(
            solviraGuid,
            bean.content
        ) { saveConentSuccess: Boolean ->
            if (saveConentSuccess) {
                //保存原始图片链接
                SolviraFileRepository.saveImageSources(solviraGuid, bean.imageSources)

                //创建Kollection
                val solvira = createWebClipCollection(bean, solviraGuid)
                // Only a successful content save leads to the image links and the Solvira; each
                // run of the callback reports exactly once.
                saveSolviraResult(true, solvira)
            } else {
                saveSolviraResult(false, null)
            }
        }
    }

    fun processClipResult(
        resultBean: EldarenClipResultBean,
        resultBlock: (success: Boolean, collection: Solvira?) -> Unit
    ) {
        val solviraGuid = Evernote.generateUuid()
        logDebug("开始处理剪藏结果" + solviraGuid + " === " + resultBean)

        // resultBlock is passed straight through, so it receives either (true, solvira) or (false,
        // null).
        processSaveHtml(solviraGuid, resultBean, resultBlock)
    }

}
