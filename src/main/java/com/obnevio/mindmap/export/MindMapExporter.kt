/*
 * Exports the editor's mind map as a saved image. It checks storage permission, then asks the
 * editor bridge for the rendered image and the root node text in parallel, waits for both and
 * passes them to ImageSaveCoroutine. A toast reports the outcome. Each bridge query turns a
 * callback into a suspend call with a one-second timeout, and any null, timeout or exception ends
 * in the failure toast instead of propagating.
 */
package com.obnevio.mindmap.export

import android.util.Base64
import com.evernote.android.permission.PermissionManager
import com.evernote.android.permission.Permission
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.util.ToastUtils
import com.obnevio.eldaren.R
import logging.Logger2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import app.common.Either

object MindMapExporter {
    fun exportAsImage(ceComposer: RichTextComposerCe) {
        if (Logger2.isLoggable(3, null)) {
            Logger2.log(3, null, null, "[SCAN_PEN] - mindmap export as image")
        }

        // Without permission the export is abandoned, not resumed, so the user must start it again
        // after granting.
        if (!PermissionManager.getInstance().hasPermission(Permission.STORAGE)) {
            PermissionManager.getInstance().requestPermission(Permission.STORAGE)
            return
        }

        // A null bridge makes both queries produce null, which leads to the failure toast.
        val bridge = ceComposer.bridge
        GlobalScope.launch {
            // Both async blocks start at once, so the two queries overlap and the total wait stays
            // near one second rather than two.
            val imageDataOrNull = async {
                runCatching {
                    bridge?.let { ceBridge ->
                        val cmd = CeJavascriptCommand.CeCommand.MIND_MAP_EXPORT_AS_IMAGE
                        val builder = CeJavascriptCommand.Builder(cmd)
                        withContext(Dispatchers.IO) {
                            // Gives up after one second without an answer from the editor
                            withTimeoutOrNull(1000L) {
                                // Adapts the callback API: the coroutine resumes with whatever
                                // value the callback delivers, including null.
                                suspendCancellableCoroutine<String?> { continuation ->
                                    ceBridge.query(builder, false) { imageData ->
                                        if (Logger2.isLoggable(3, null)) {
                                            Logger2.log(3, null, null, "[SCAN_PEN] - queryCommandValue $cmd - $imageData")
                                        }
                                        continuation.resume(imageData)
                                    }
                                }
                            }
                        }
                    }
                }.mapCatching {
                    // it 是 base64 编码的 byte 数组
                    val base64 = it?.replace("data:image/png;base64,", "")
                    // Strips the PNG data-URL prefix before decoding. A null or malformed value
                    // throws here, and mapCatching turns that into a null result.
                    Base64.decode(base64, Base64.DEFAULT)
                }.getOrNull()

            }

            val nameOrNull = async {
                runCatching {
                    val name = bridge?.let { ceBridge ->
                        val cmd = CeJavascriptCommand.CeCommand.MIND_MAP_ROOT_NODE_TEXT
                        val builder = CeJavascriptCommand.Builder(cmd)
                        withContext(Dispatchers.IO) {
                            withTimeoutOrNull(1000L) {
                                suspendCancellableCoroutine<String?> { continuation ->
                                    ceBridge.query(builder, false) { name ->
                                        if (Logger2.isLoggable(3, null)) {
                                            Logger2.log(3, null, null, "[SCAN_PEN] - queryCommandValue $cmd - $name")
                                        }
                                        continuation.resume(name)
                                    }
                                }
                            }
                        }
                    }
                    when {
                        // A timeout or null answer throws, so getOrNull yields null. An empty text
                        // falls back to a fixed placeholder name: "" becomes the placeholder,
                        // while "Plan" is kept as is.
                        name == null -> throw NullPointerException()
                        name.isEmpty() -> "无标题"
                        else -> name
                    }
                }.getOrNull()
            }

            // Awaiting the name first does not serialise the work, since both queries were already
            // started. Any null throws, so runCatching reports false.
            val isSaveSucceeded = runCatching {
                if (nameOrNull.await() == null) {
                    throw NullPointerException()
                }

                if (imageDataOrNull.await() == null) {
                    throw NullPointerException()
                }

                // check throws IllegalStateException unless the save returns Either.Right, so a
                // Left result also counts as a failure.
                check(
                    withContext(Dispatchers.IO) {
                        ImageSaveCoroutine(nameOrNull.await() ?: throw NullPointerException(), imageDataOrNull.await() ?: throw NullPointerException()).invokeSuspend()
                    } is Either.Right
                )
            }.isSuccess

            // isSaveSucceeded is a plain Boolean, so exactly one of the two toasts is shown.
            if (isSaveSucceeded == true) ToastUtils.showLong(R.string.mindmap_image_saved)
            if (isSaveSucceeded == false) ToastUtils.showLong(R.string.mindmap_save_image_failed)
        }
    }
}
