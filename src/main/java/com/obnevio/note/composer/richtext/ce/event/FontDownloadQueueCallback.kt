/*
 * Receives each font result from the sequential cloud font downloads and keeps the queue moving by
 * adding fonts to the handler's cache.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.Font
import com.obnevio.material.vip.common.bean.CloudFont
import com.obnevio.material.vip.common.bean.MaterialVip
import java.util.LinkedList

/**
 * 字体数据获取完成回调
 */
internal class FontDownloadQueueCallback(
    private val handler: GetCloudFontsInfoHandler,
    private val waitDownloadQueue: LinkedList<MaterialVip<CloudFont>>,
    private val context: CeEventContext
) : (Font?) -> Unit {
    override fun invoke(font: Font?) {
        if (null != font) {
            GetCloudFontsInfoHandler.getCachedFonts(handler).add(font)
        }
        // This runs whether or not a font arrived, so one failed download does not stall the rest
        // of the queue.
        GetCloudFontsInfoHandler.downloadNextFont(handler, waitDownloadQueue, context)
    }
}
