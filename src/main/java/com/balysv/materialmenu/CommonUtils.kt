/*
 * Static helpers exposed to Java through @JvmStatic and @JvmField: turning text into a legal file
 * name, finding a free file path, copying a linked-notebook payload into a model, and relaying
 * export notices from websocket messages onto RxBus. The functions share no state and can be
 * called in any order; their only side effects are bus posts and file-existence checks.
 */
package com.balysv.materialmenu

import android.text.TextUtils
import bus.RxBus
import com.obnevio.eldaren.R
import com.obnevio.eldaren.http.EldarenApiManager
import com.obnevio.websocket.bean.CustomData
import com.obnevio.websocket.bean.ExportResultNoticeModel
import com.obnevio.websocket.bean.WebSocketReceiveBean
import java.io.File
import java.nio.charset.StandardCharsets
import constant.ObjectType
import model.LinkedNotebookModel
import tiers.FallbackPayload

object CommonUtils {

    /**
     * Returns "(invalid)" for empty, "." or "..". Otherwise each control character (codes 0 to 31
     * and 127) and each of " * / : < \ | > ? becomes '_', so "a:b?.txt" gives "a_b_.txt".
     */
    @JvmStatic
    fun sanitizeFileName(fileName: String): String {
        if (TextUtils.isEmpty(fileName) || "." == fileName || ".." == fileName) {
            return "(invalid)"
        }
        val sb = StringBuilder(fileName.length)
        for (i in fileName.indices) {
            val c = fileName[i]
            if (c.code <= 31 || c.code == 127 || c == '"' || c == '*' || c == '/' || c == ':' || c == '<' || c == '\\' || c == '|' || c == '>' || c == '?') {
                sb.append('_')
            } else {
                sb.append(c)
            }
        }
        // The limit counts UTF-8 bytes, not characters: a name of 130 ASCII characters loses five
        // middle characters to reach 125 bytes, and the inserted "..." brings it to exactly 128.
        var n = sb.toString().toByteArray(StandardCharsets.UTF_8).size
        // UTF-8 超过 128 字节时，从中间删除字符直到不超过 125 字节，再在中间插入 "..."
        if (n > 128) {
            while (n > 128 - 3) {
                sb.deleteCharAt(sb.length / 2)
                n = sb.toString().toByteArray(StandardCharsets.UTF_8).size
            }
            sb.insert(sb.length / 2, "...")
        }
        return sb.toString()
    }

    /**
     * Attribute ids kept in a fixed order, so each attribute's position in this array is its
     * index.
     */
    @JvmField
    val styleableAttrs = intArrayOf(
        R.attr.mm_color,
        R.attr.mm_rtlEnabled,
        R.attr.mm_scale,
        R.attr.mm_strokeWidth,
        R.attr.mm_transformDuration,
        R.attr.mm_visible
    )


    /**
     *  解析成功且类型为 4~7 时返回 true，否则返回 false.
     */
    @JvmStatic
    fun handleExportNotice(bean: WebSocketReceiveBean, isPushLocal: Boolean):Boolean{
        // Any exception while reading customData or parsing it is caught here, and the method then
        // returns false instead of throwing.
        val customDataResult = runCatching {
            EldarenApiManager.gson.fromJson(bean.data.customData, CustomData::class.java)
        }
        customDataResult.onSuccess {
            when (it?.type) { // no customData parses to null
                4 -> {
                    // Types 4 to 7 behave alike. A notice goes to RxBus.getDefault().post only when isPushLocal
                    // is true and exportMsg is non-null. Otherwise nothing is passed on, but true
                    // is still returned.
                    if (isPushLocal){
                        it.exportMsg?.apply {
                            RxBus.getDefault().post(
                                ExportResultNoticeModel(
                                    bean.id,
                                    it.type,
                                    this
                                )
                            )
                        }
                    }

                }

                5 -> {
                    if (isPushLocal) {
                        it.exportMsg?.apply {
                            RxBus.getDefault().post(
                                ExportResultNoticeModel(
                                    bean.id,
                                    it.type,
                                    this
                                )
                            )
                        }
                    }
                }
                6 -> {
                    if (isPushLocal){
                        it.exportMsg?.apply {
                            RxBus.getDefault().post(
                                ExportResultNoticeModel(bean.id, it.type, this)
                            )
                        }
                    }
                }

                7 -> {
                    if (isPushLocal){
                        it.exportMsg?.apply {
                            RxBus.getDefault().post(
                                ExportResultNoticeModel(
                                    bean.id,
                                    it.type,
                                    this
                                )
                            )
                        }
                    }
                }
                else -> return false
            }
        }
        // Only a successful parse with type 4 to 7 reaches this line, because the else branch's
        // return false leaves the whole function from inside the inline onSuccess block.
        return customDataResult.exceptionOrNull() == null

    }


    /**
     * 将 linkedNoteBook 转换为 LinkedNotebookModel
     */
    @JvmStatic
    fun createLinkedNotebookModel(linkedNoteBook : FallbackPayload) : LinkedNotebookModel{
        return LinkedNotebookModel().apply {
            guid =  linkedNoteBook.guid
            usn = linkedNoteBook.updateSequenceNum
            // notebookType is fixed to the linked-notebook value on every model built here.
            notebookType = ObjectType.LINKED_NOTEBOOK.value
            shareName = linkedNoteBook.shareName
            uri = linkedNoteBook.uri
            shardId = linkedNoteBook.shardId
            sharedNotebookGlobalId = linkedNoteBook.sharedNotebookGlobalId
            noteStoreUrl = linkedNoteBook.noteStoreUrl
            stack = linkedNoteBook.stack
            webApiUrlPrefix = linkedNoteBook.webApiUrlPrefix
            // Fields change names on the way: businessId goes into personalLinkedNotebook and,
            // next, username into uid.
            personalLinkedNotebook = linkedNoteBook.businessId
            uid = linkedNoteBook.username
        }
    }



    /**
     * Returns the first path not on disk among name.ext, name(1).ext, name(2).ext and so on in the
     * same folder; /docs/report.pdf with report.pdf and report(1).pdf present gives
     * /docs/report(2).pdf. The name is split at its last dot, so x.tar.gz becomes x.tar(1).gz, and
     * a name with no dot makes substring(0, -1) throw.
     */
    @JvmStatic
    fun uniqueFile(file: File): File {
        val filePath = file.parent
        val fileFullName = file.name
        val dotPosition = fileFullName.lastIndexOf(".")
        val fileName = fileFullName.substring(0, dotPosition)
        val fileNameExtension = fileFullName.substring(dotPosition + 1)
        val notDuplicateFile = StringBuilder()
        var duplicateFile = File("$filePath/$fileName.$fileNameExtension")
        var duplicateTag = 1
        while (duplicateFile.absoluteFile.exists()) {
            duplicateFile = File(filePath + "/" + fileName + "(" + duplicateTag + ")." + fileNameExtension)
            duplicateTag++
        }

        // The result is rebuilt from the parent path and the chosen name, giving the same path as
        // duplicateFile.
        notDuplicateFile.append(filePath).append('/').append(duplicateFile.name)

        return File(notDuplicateFile.toString())
    }
}
