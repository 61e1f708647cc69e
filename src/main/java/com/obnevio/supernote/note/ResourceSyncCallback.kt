/*
 * Fetches an attachment resource after a note sync by chaining two callbacks. onConvert forwards
 * the fragment's launch intent to the new-note flow with a ResourceDownloadCallback. That
 * callback's onComplete looks up the resource for guid and inserts it. The inner callback reads
 * the outer instance's fragment, logger and guid, so both steps act on the same fragment and note.
 */
package com.obnevio.supernote.note

import android.util.Log
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.note.CeNoteFragment
import logging.Logger2 as Logger

/**
 * 同步笔记后获取资源文件的回调.
 */
internal class ResourceSyncCallback(
    private val fragment: SuperNoteFragment,
    private val logger: Logger,
    private val guid: String?
) : CeNoteFragment.ConvertListener {

    /**
     * 同步笔记后开始获取资源.
     */
    override fun onConvert() {
        // The isLoggable check skips the log call entirely when debug logging is off.
        if (logger.isLoggable(Log.DEBUG, null)) {
            logger.log(Log.DEBUG, null, null, "downloadResource():: sync note callback.")
        }
        // 开始获取资源.
        fragment.forwardIntentToNewNote(
            SuperNoteFragment.getLaunchIntent(fragment),
            false,
            ResourceDownloadCallback(this),
            false
        )
    }

    /**
     * 获取资源文件的回调.
     */
    internal class ResourceDownloadCallback(
        private val owner: ResourceSyncCallback
    ) : NewNoteFragment.ActionCallback {

        /**
         * 已有笔记初始化后获取资源.
         */
        override fun onComplete() {
            if (owner.logger.isLoggable(Log.DEBUG, null)) {
                owner.logger.log(Log.DEBUG, null, null, "downloadResource():: init existing note callback.")
            }
            // 先从 enml 中查找资源, 找不到再从数据库中查找.
            var resource = owner.fragment.findDraftResource(owner.guid, true)
            // findResourceByHash runs only when the draft lookup returns null. Both lookups
            // receive the same guid, which may be null.
            if (resource == null) {
                if (owner.logger.isLoggable(Log.DEBUG, null)) {
                    owner.logger.log(Log.DEBUG, null, null, "downloadResource():: enml res is null.")
                }
                resource = owner.fragment.findResourceByHash(owner.guid)
            }

            // The flag is cleared before the null check, so fetching ends on both the found and
            // the not-found paths.
            owner.fragment.setFetchingLocalNote(false)
            if (resource == null) {
                if (owner.logger.isLoggable(Log.DEBUG, null)) {
                    owner.logger.log(Log.DEBUG, null, null, "downloadResource():: meta in db res is null.")
                }
            }
            // When neither lookup finds a resource, nothing is inserted, and the debug log above
            // is the only trace.
            if (resource != null) {
                // This guard also avoids building the message, which embeds the resource's
                // toString, when debug logging is off.
                if (owner.logger.isLoggable(Log.DEBUG, null)) {
                    owner.logger.log(Log.DEBUG, null, null, "downloadResource():: get attachment from server is $resource")
                }
                // 插入附件.
                owner.fragment.insertResourceAttachment(resource)
            }
        }
    }
}
