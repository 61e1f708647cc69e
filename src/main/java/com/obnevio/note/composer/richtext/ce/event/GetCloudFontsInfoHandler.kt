/*
 * Answers a font-info event from the editor by sorting each requested font into three groups and
 * acting on each group. On a computation thread, each font is looked up by its guid in
 * MaterialManager and placed in a CloudFontContainer as unknown, ready with a local file, or
 * waiting for download. On the main thread, ready fonts go to the editor controller, unknown ones
 * start a cloud-font sync, and the download queue is drained one font per downloadNextFont call.
 * The cachedFonts list is shared by these steps and is cleared at the start of each event and
 * again before a download run.
 */
package com.obnevio.note.composer.richtext.ce.event

import android.annotation.SuppressLint
import com.evernote.Evernote
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.Font
import com.evernote.android.ce.event.FontsInfo
import com.evernote.ui.helper.ScreenUtils
import com.evernote.util.StringUtils
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import com.obnevio.material.vip.common.bean.CloudFont
import com.obnevio.material.vip.common.bean.MaterialVip
import com.obnevio.material.vip.common.sync.MaterialSyncService
import com.obnevio.supernote.note.SuperNoteFragment
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import logging.Logger2
import material.store.MaterialManager
import materialtype.GroupType
import materialtype.MaterialStatus
import materialtype.UserLimitType

import java.util.LinkedList

class GetCloudFontsInfoHandler : CeEventHandler {

    //收集已经下载了的字体
    private val cachedFonts = ArrayList<Font>()

    /**
     * Pushes a font's updated state to the note fragment only while that fragment is a
     * SuperNoteFragment attached to its activity; otherwise the update is dropped.
     */
    private fun sendVipToFragment(vip: MaterialVip<CloudFont>, context: CeEventContext) {
        val fragment = context.fragment
        if (fragment != null && fragment.isAttachedToActivity && fragment is SuperNoteFragment) {
            fragment.updateCloudFont(vip)
        }
    }

    /**
     * Claims only FontsInfo events; handle repeats the type check before acting.
     */
    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is FontsInfo
    }

    /**
     * The Disposable returned by subscribe is not kept, so this lookup is never cancelled from
     * here; the CheckResult lint is suppressed for that.
     */
    @SuppressLint("CheckResult")
    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        if (ceEvent is FontsInfo) {
            if (Logger2.isLoggable(4, null)) {
                Logger2.log(4, null, null, "GetCloudFontsInfoHandler_handle set could info event!")
            }
            Observable.create<CloudFontContainer> { emitter ->
                val container = CloudFontContainer(ArrayList(), LinkedList(), ArrayList())
                // Reset per event so that fonts from an earlier event do not count toward this
                // event's completion dialog, which needs a non-empty list.
                cachedFonts.clear()
                // An empty font list emits GetFontException code 1 instead of a container, so the
                // success consumer never runs and ErrorLogConsumer logs the error.
                if (ceEvent.fonts.isNotEmpty()) {
                    for (font in ceEvent.fonts) {
                        val manager = MaterialManager
                        val vip = manager.getMaterialByCode<CloudFont>(
                                GroupType.CLOUD_FONT, font.fontGuid)
                        //未查询到字体
                        if (vip == null) {
                            container.notExistFonts.add(font)
                            continue
                        }
                        // An empty path means the material record exists but its file is not on
                        // the device, so the font is queued for download instead of being sent to
                        // the editor.
                        val localPath = manager.getMaterialFilePath(vip, Evernote.getEvernoteApplicationContext())
                        if (!StringUtils.isEmptyText(localPath)) {
                            //找到可用的字体文件
                            container.fillFounts.add(toFont(vip, localPath))
                        } else {
                            //字体文件暂未下载到本地
                            container.waitDownloadQueue.add(vip)
                        }
                    }
                    // One container is emitted per event, holding all three groups; for example,
                    // four fonts might split into two ready, one to download and one unknown.
                    emitter.onNext(container)
                } else {
                    emitter.onError(GetFontException(1, "receive ce font info empty!"))
                }
                emitter.onComplete()
            }
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<Any> { o ->
                        val container = o as CloudFontContainer
                        // Ready fonts are passed in one call to the editor controller of the
                        // context's fragment, but only when that fragment is a SuperNoteFragment.
                        if (container.fillFounts.isNotEmpty()) {
                            if (context.fragment is SuperNoteFragment) {
                                if (Logger2.isLoggable(4, null)) {
                                    Logger2.log(4, null, null, "GetCloudFontsInfoHandler_send font infos to ce")
                                }
                                val fragment = context.fragment
                                SuperNoteFragment.getCeControllerOf(fragment)!!.setCloudFontInfo(container.fillFounts)
                            } else {
                                if (Logger2.isLoggable(6, null)) {
                                    Logger2.log(6, null, null, "GetCloudFontsInfoHandler_All of cloud font need download!")
                                }
                            }
                        }
                        if (container.waitDownloadQueue.isNotEmpty()) {
                            if (Logger2.isLoggable(4, null)) {
                                Logger2.log(4, null, null, "GetCloudFontsInfoHandler_${container.waitDownloadQueue.size} font file need download!")
                            }
                            // Cleared again before the download run starts; downloadNextFont shows
                            // the completion dialog only when this list is non-empty.
                            cachedFonts.clear()
                            downloadNextFont(container.waitDownloadQueue, context)
                        }
                        if (container.notExistFonts.isNotEmpty()) {
                            if (Logger2.isLoggable(4, null)) {
                                Logger2.log(4, null, null, "GetCloudFontsInfoHandler_${container.notExistFonts.size} font file not found!")
                            }
                            // Unknown codes start a sync of the whole cloud-font group, not of the
                            // single fonts, and nothing here waits for it.
                            MaterialSyncService.startSync(GroupType.CLOUD_FONT)
                        }
                    }, ErrorLogConsumer)
        }
    }

    /**
     * Handles one queued font per call by polling the head of the queue. The completion callback
     * built here receives the same queue and context, so it holds what is needed to continue the
     * run. When the queue is empty and cachedFonts is not, the fragment gets the downloaded-fonts
     * dialog.
     */
    private fun downloadNextFont(waitDownloadQueue: LinkedList<MaterialVip<CloudFont>>, context: CeEventContext) {

        // With no network the run stops at once and the fonts still queued stay unprocessed; a
        // later event rebuilds the queue from scratch.
        if (ScreenUtils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
            ToastUtils.showLong(R.string.generic_communications_error)
            return
        }

        val fragment = context.fragment
        if (fragment != null
            && fragment.isAttachedToActivity
            && fragment is SuperNoteFragment
            && cachedFonts.isNotEmpty()) {
            // Before each step the fragment is given the queue as it stands, but only once
            // cachedFonts holds at least one font.
            fragment.setCloudFonts(waitDownloadQueue)
        }

        if (waitDownloadQueue.isNotEmpty()) {
            // The queue was just checked to be non-empty, so poll returns a value and the !!
            // holds.
            val vip = waitDownloadQueue.poll()!!
            val complete: (font: Font?) -> Unit = FontDownloadQueueCallback(this, waitDownloadQueue, context)
            if (Logger2.isLoggable(6, null)) {
                Logger2.log(6, null, null, "GetCloudFontsInfoHandler_download font file!")
            }
            val entity = vip.entity
            // A missing entity or an empty package address cannot be downloaded. Instead, the
            // completion is called with null, the item is marked as not downloading, and the
            // fragment is told its state.
            if (entity == null || StringUtils.isEmptyText(entity.wordFormPackage)) {
                if (Logger2.isLoggable(6, null)) {
                    Logger2.log(6, null, null, "GetCloudFontsInfoHandler_download font  url is empty!")
                }
                complete.invoke(null)
                vip.downloading = false
                sendVipToFragment(vip, context)
            } else {
                // The save path comes from getMaterialSavePath, while handle checks for an
                // existing file with getMaterialFilePath.
                MaterialManager
                        .downloadMaterial(Evernote.getEvernoteApplicationContext(),
                                          entity.wordFormPackage,
                                          CloudFontDownloadCallback(this, vip,
                                                                    complete, context,
                                                                    MaterialManager
                                                                            .getMaterialSavePath(vip,
                                                                                                 Evernote.getEvernoteApplicationContext())))
            }

        } else if (fragment != null
            && fragment.isAttachedToActivity
            && fragment is SuperNoteFragment
            && cachedFonts.isNotEmpty()) {
            //全部下载完成后
            fragment.showFontDownloadedDialog(cachedFonts)
            // Passes the queue, empty at this point, to the fragment as the final state after the
            // dialog.
            fragment.setCloudFonts(waitDownloadQueue)
        }

    }

    /**
     * The internal functions expose the private helper, the cached list and the download step to
     * other code in this module, each acting on the handler passed in.
     */
    companion object {
        internal fun forwardVipToFragment(handler: GetCloudFontsInfoHandler, vip: MaterialVip<CloudFont>, context: CeEventContext) = handler.sendVipToFragment(vip, context)

        internal fun getCachedFonts(handler: GetCloudFontsInfoHandler) = handler.cachedFonts

        internal fun downloadNextFont(handler: GetCloudFontsInfoHandler, waitDownloadQueue: LinkedList<MaterialVip<CloudFont>>, context: CeEventContext) =
            handler.downloadNextFont(waitDownloadQueue, context)

        /**
         * Returns true only for a non-null, non-empty map that lacks the VIP key. For example,
         * null or an empty map gives false, while a map holding only some other limit key gives
         * true.
         */
        @JvmStatic
        fun isUserLimited(userLimitMap: Map<out Any?, *>?): Boolean {
            return !userLimitMap.isNullOrEmpty()
                    && !userLimitMap.containsKey(UserLimitType.VIP.type.toInt())
        }

        @JvmStatic
        fun toFont(materialVip: MaterialVip<CloudFont>, localPath: String): Font {
            return Font(materialVip.materialCode, "file:///$localPath", materialVip.title, materialVip.hasPurchase,
                        materialVip.status != MaterialStatus.PRODUCTION.status, isUserLimited(materialVip.userLimitMap))
        }
    }

}
