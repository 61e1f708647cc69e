/*
 * Turns picked image infos into AttachmentInfo objects and asks the quick note editor to insert
 * them all with one INSERT_IMAGE command. The second and third arguments are only logged: when the
 * flag is true and a first image is given, that image is printed. The nested consumer gets the
 * editor's result code and logs success or failure.
 */
package com.obnevio.eldaren.fragment

import callback.ResultCallback
import com.alibaba.fastjson.JSON
import com.evernote.Evernote
import com.evernote.android.ce.eldaren.AttachmentInfo
import com.evernote.util.FileNameUtils
import com.obnevio.eldaren.R
import com.obnevio.eldaren.bean.SolviraImgInfo
import com.obnevio.eldaren.editor.EldarenRichTextCommands
import com.obnevio.eldaren.editor.quicknote.QuickNoteEditorComposer
import app.util.AppUtils.logDebug
import java.io.File

/**
 * 将图片作为附件插入编辑器的回调
 */
internal class ImageInsertAction(
    private val fragment: QuickNoteDetailFragment
) : (List<SolviraImgInfo>?, SolviraImgInfo?, Boolean) -> Unit {

    /**
     * Logs the insert outcome. Only 0 counts as success; any other code is logged as a failure.
     */
    private object ImageInsertResultConsumer : ResultCallback<Int> {

        override fun accept(integer: Int) {
            if (integer != 0) {
                logDebug("图片添加失败")
            } else {
                logDebug("图片添加成功")
            }
        }
    }

    override fun invoke(images: List<SolviraImgInfo>?, firstImg: SolviraImgInfo?, luminate: Boolean) {
        if (luminate && firstImg != null) {
            logDebug("满足封面需求的图片，" + JSON.toJSONString(firstImg))
        }
        // A null or empty list stops here, so the editor is never sent a command with no
        // attachments.
        if (images.isNullOrEmpty()) return
        logDebug(JSON.toJSONString(images) + " \n 图片集合被存入沙箱")
        // Each image gets a fresh guid. A missing hash, mime or extension becomes an empty string,
        // and a missing size, width or height becomes zero, so an incomplete entry is still
        // inserted rather than skipped.
        val attachments = images.mapIndexed { _, imgInfo ->
            val file = File(imgInfo.originPath ?: "")
            AttachmentInfo(
                Evernote.generateGuid(),
                imgInfo.hash ?: "",
                imgInfo.size ?: 0L,
                AttachmentInfo.buildUri(
                    fragment.autoSaveVm.solviraTitle,
                    imgInfo.hash ?: "",
                    imgInfo.size ?: 0L,
                    imgInfo.mime ?: "",
                    file.name,
                    FileNameUtils.getExtension(file.name) ?: "",
                    imgInfo.width ?: 0,
                    imgInfo.height ?: 0
                )
            )
        }
        fragment.requireView().findViewById<QuickNoteEditorComposer>(R.id.light_note_composer)
            .execCommandCallback(
                EldarenRichTextCommands.EditorCommand.INSERT_IMAGE,
                attachments,
                ImageInsertResultConsumer
            )
    }
}
