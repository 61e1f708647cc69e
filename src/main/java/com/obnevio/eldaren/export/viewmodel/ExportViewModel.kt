/*
 * Runs exports of a card item and reports their progress to observers as an integer state plus an
 * error code. A file export makes a blocking Retrofit call on the IO dispatcher and sorts the
 * response by its Content-Type. It then takes a file name from the content-disposition header,
 * builds a path under the export root for the item's guid and streams the body there. It posts 0
 * when started, then either 1 with exportPath set or 2 with errorCode set. A note export passes
 * its request to performRequest and maps the callbacks onto the same states, keeping any
 * ExportErrorModel in exportError. Every state change goes through notifyExportState, and
 * exportCancelled is read at two points of the file export to drop a result without posting any
 * state.
 */
package com.obnevio.eldaren.export.viewmodel

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import api.ExportApi
import com.evernote.util.BitmapFileUtil
import com.evernote.util.ServiceLocator
import com.obnevio.eldaren.bean.ResponseJson
import com.obnevio.eldaren.bean.ResponseStatus
import com.obnevio.eldaren.export.model.ExportErrorModel
import com.obnevio.eldaren.export.repository.ExportRepository
import com.obnevio.eldaren.http.EldarenApiManager
import com.obnevio.eldaren.mine.viewmodel.BaseUniversalViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger2 as Logger
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URLDecoder
import java.nio.charset.StandardCharsets

class ExportViewModel : BaseUniversalViewModel() {

    /**
     * Used only as a label inside the log messages of this class.
     */
    val tag = "ExportViewModel"

    /**
     * Carries the export state: 0 while exporting, 1 on success, 2 on failure; read errorCode
     * alongside a 2.
     */
    val stateLiveData = MutableLiveData<Int>()

    /**
     * Holds the saved file's path after the last successful file export; stays empty until one
     * succeeds.
     */
    var exportPath = ""

    /**
     * Written only through notifyExportState: 0 for started or succeeded, an HTTP or server status
     * code, or -99999 when no code is available.
     */
    var errorCode = -1
        private set

    //    export结果相关
    var exportError: ExportErrorModel? = null

    /**
     * Reset to false at the start of each file export and checked before and after saving; when
     * true, the result is discarded and no state is posted.
     */
    var exportCancelled = false

    /**
     * Created on first use, which is the note export's action.
     */
    private val repository: ExportRepository by lazy { ExportRepository() }

    // result: 0 导出中，1 成功，2 失败
    private fun notifyExportState(result: Int, errorCode: Int) {
        if (Logger.instance.isLoggable(4, null)) {
            Logger.instance.log(
                4, null, null,
                "app_router" + "EldarenExport#$tag notifyExportState state=$result, errorCode=$errorCode"
            )
        }
        // State values are 0 exporting, 1 success, 2 failure. The value is posted, so observers
        // get it on the main thread, possibly before this call returns: errorCode is set first.
        this.errorCode = errorCode
        stateLiveData.postValue(result)
    }

    /**
     * Handles a successful HTTP response whose JSON body describes a server-side error; reading
     * the body with string() consumes it.
     */
    private fun handleExportStreamFailed(response: Response<ResponseBody>) {
        try {
            // If the body is missing or cannot be parsed, status is null or the parse throws, and
            // either way the catch below posts -99999.
            val status =
                EldarenApiManager.instance.gson.fromJson(
                    response.body()?.string(),
                    ResponseStatus::class.java
                )
            if (Logger.instance.isLoggable(4, null)) {
                Logger.instance.log(
                    4, null, null,
                    "app_router" + "EldarenExport#$tag handleExportStreamFailed, status code=${status.code}, msg=${status.message}"
                )
            }
            // The server's own status code is passed on as errorCode, not the HTTP code.
            notifyExportState(2, status.code)
        } catch (e: Exception) {
            if (Logger.instance.isLoggable(6, null)) {
                Logger.instance.log(
                    6, null, null,
                    "EldarenExport#$tag handleExportStreamFailed parse status exception"
                )
            }
            notifyExportState(2, -99999)
        }
    }

    /**
     * Returns an empty string when the name cannot be extracted, which the caller treats as a
     * failed export.
     */
    private fun getNameFromDisposition(disposition: String): String {
        if (Logger.instance.isLoggable(4, null)) {
            Logger.instance.log(
                4, null, null,
                "app_router" + "EldarenExport# getNameFromDisposition disposition=$disposition"
            )
        }
        var fileName: String? = null
        try {
            // Takes the text after the first "fileName=" and URL-decodes it; a header without that
            // key makes index 1 throw, caught below. Example: "attachment;fileName=a%20b.pdf"
            // gives "a b.pdf".
            val decodedName = URLDecoder.decode(disposition.split("fileName=")[1], StandardCharsets.UTF_8.name())
            // Keeping only the last path segment stops a decoded name such as "../x.pdf" from
            // leaving the item's folder; it becomes "x.pdf".
            val baseName = File(decodedName).name
            // "." and ".." would resolve to a directory, so they are turned into an empty name.
            fileName = if (baseName == "." || baseName == "..") "" else baseName
            if (Logger.instance.isLoggable(4, null)) {
                Logger.instance.log(
                    4, null, null,
                    "app_router" + "EldarenExport# getNameFromDisposition decoded fileName=$fileName"
                )
            }
        } catch (e: Exception) {
            if (Logger.instance.isLoggable(6, null)) {
                Logger.instance.log(6, null, e, "EldarenExport# getNameFromDisposition exception")
            }
        }
        return fileName ?: ""
    }

    /**
     * Builds rootPath/export/<itemGuid>/<name>, so each item's exports share one folder and a
     * same-named export replaces the earlier file.
     */
    private fun getExportPathById(itemGuid: String, fileName: String, createDir: Boolean): String {
        if (Logger.instance.isLoggable(4, null)) {
            Logger.instance.log(
                4, null, null,
                "app_router" + "EldarenExport# getExportPathById itemGuid=$itemGuid, fileName=$fileName, createDir=$createDir"
            )
        }
        // Falls back to the guid as the file name. Example: itemGuid "g1" with an empty fileName
        // gives ".../export/g1/g1".
        val name = if (TextUtils.isEmpty(fileName)) itemGuid else fileName
        val dirPath = ServiceLocator.file().rootPath + "/export" + File.separator + itemGuid
        val dir = File(dirPath)
        // The folder is created only when asked and when it is not already a directory.
        if (createDir && !dir.isDirectory) {
            dir.mkdirs()
        }
        return dirPath + File.separator + name
    }

    /**
     * Reports through onSaved: the saved path on success, or an empty string when there is no body
     * or an exception occurs.
     */
    private fun saveExportResultToFile(body: ResponseBody?, exportPath: String, onSaved: (String) -> Unit) {
        if (Logger.instance.isLoggable(4, null)) {
            Logger.instance.log(
                4, null, null,
                "app_router" + "EldarenExport# saveExportResultToFile exportPath=$exportPath"
            )
        }
        var inputStream: BufferedInputStream? = null
        var outputStream: BufferedOutputStream? = null
        try {
            val file = File(exportPath)
            // An existing file at the path is removed and recreated empty before writing.
            if (file.exists()) {
                file.delete()
                file.createNewFile()
            }
            val byteStream = body?.byteStream()
            // A null body or stream counts as a failed save, not an empty file.
            if (byteStream == null) {
                onSaved("")
            } else {
                val input = BufferedInputStream(byteStream, 8192)
                inputStream = input
                val output = BufferedOutputStream(FileOutputStream(file), 8192)
                outputStream = output
                // Copies in 8192-byte chunks until read returns -1 at end of stream.
                val buffer = ByteArray(8192)
                var read = input.read(buffer)
                while (read != -1) {
                    output.write(buffer, 0, read)
                    read = input.read(buffer)
                }
                output.flush()
                // Called only after flush, so the file is fully written when the caller sees the
                // path.
                onSaved(exportPath)
            }
        } catch (e: Exception) {
            if (Logger.instance.isLoggable(6, null)) {
                Logger.instance.log(6, null, null, "EldarenExport# saveExportResultToFile exception")
            }
            onSaved("")
        } finally {
            // The file stream is closed first, then the response stream; each is null if it was
            // never opened.
            outputStream?.close()
            inputStream?.close()
        }
    }

    /**
     * 请求导出pdf/html/txt源文件（导出到本地）
     * @param itemGuid 卡片item guid
     * @param exportContentType 导出内容类型
     * @param exportRemoteType 远端类型
     */
    fun requestExportToFile(itemGuid: String, exportContentType: Int, exportRemoteType: Int) {
        if (Logger.instance.isLoggable(4, null)) {
            Logger.instance.log(
                4, null, null,
                "app_router" + "EldarenExport#${tag} requestExportToFile itemGuid=$itemGuid, exportRemoteType=$exportRemoteType, exportContentType=$exportContentType"
            )
        }
        // Runs on the IO dispatcher because execute() below blocks until the response arrives.
        viewModelScope.launch(Dispatchers.IO) {
            // A negative remote type fails at once with -99999, without posting the 0 state first.
            if (exportRemoteType < 0) {
                if (Logger.instance.isLoggable(4, null)) {
                    Logger.instance.log(
                        4, null, null,
                        "app_router" + "EldarenExport#${tag} requestExportToFile error type found,abort export"
                    )
                }
                notifyExportState(2, -99999)
                return@launch
            }
            // Cleared here so a cancel flag left from an earlier export does not affect this one.
            exportCancelled = false
            notifyExportState(0, 0)
            // Only the request itself is wrapped; the onSuccess and onFailure blocks run outside
            // runCatching.
            runCatching {
                val accountManager = ServiceLocator.accountManager()
                val identity = accountManager.account.info().identity ?: ""
                val service = EldarenApiManager.instance.getService(ExportApi::class.java)
                service.requestExportStream(
                    identity,
                    itemGuid,
                    exportContentType,
                    exportRemoteType
                ).execute()
            }.onSuccess {
                // A response that arrives counts as success here even with an error status;
                // isSuccessful separates 2xx codes from others.
                if (it.isSuccessful) {
                    if (Logger.instance.isLoggable(4, null)) {
                        Logger.instance.log(
                            4, null, null,
                            "app_router" + "EldarenExport#${tag} request export stream success"
                        )
                    }
                    // Cancelled before saving: returns without posting a state or writing a file.
                    if (exportCancelled) {
                        if (Logger.instance.isLoggable(4, null)) {
                            Logger.instance.log(
                                4, null, null,
                                "app_router" + "EldarenExport#${tag} prepare save stream, but export cancelled, abort"
                            )
                        }
                        return@onSuccess
                    }
                    // This reads the Content-Type header, though the variable is called
                    // disposition.
                    val disposition = it.headers()["Content-Type"]
                    if (Logger.instance.isLoggable(4, null)) {
                        Logger.instance.log(
                            4, null, null,
                            "app_router" + "EldarenExport#${tag} request export stream success, contentType=$disposition"
                        )
                    }
                    // Exact string matches only. Example: "application/pdf; charset=UTF-8" with a
                    // space matches none of these and ends in the unknown-error branch.
                    if (TextUtils.equals("application/pdf;charset=UTF-8", disposition)
                        || TextUtils.equals("text/html;charset=UTF-8", disposition)
                        || TextUtils.equals("text/plain;charset=UTF-8", disposition)
                    ) {
                        val dispositionName = it.headers()["content-disposition"]
                        val fileName =
                            if (dispositionName != null) {
                                if (Logger.instance.isLoggable(4, null)) {
                                    Logger.instance.log(
                                        4, null, null,
                                        "app_router" + "EldarenExport#${tag} requestExportToFile content-disposition=$dispositionName"
                                    )
                                }
                                getNameFromDisposition(dispositionName)
                            } else {
                                null
                            }
                        // A missing content-disposition header and an unparsable one both end here
                        // with -99999.
                        if (fileName.isNullOrEmpty()) {
                            if (Logger.instance.isLoggable(4, null)) {
                                Logger.instance.log(
                                    4, null, null,
                                    "app_router" + "EldarenExport#${tag} requestExportToFile get fileName is empty, abort"
                                )
                            }
                            notifyExportState(2, -99999)
                            return@launch
                        }
                        // The directory is created now, so saving can open the file inside it.
                        val exportSavePath = getExportPathById(itemGuid, fileName, true)
                        // The callback runs synchronously inside saveExportResultToFile, on this
                        // IO coroutine.
                        saveExportResultToFile(it.body(), exportSavePath) { path ->
                            if (exportCancelled) {
                                if (Logger.instance.isLoggable(4, null)) {
                                    Logger.instance.log(
                                        4, null, null,
                                        "app_router" + "EldarenExport#${tag} handleExportStreamSuccess, export cancelled,try  delete file and abort"
                                    )
                                }
                                // Cancelled during the save: the written file is deleted and no
                                // state is posted.
                                BitmapFileUtil.deleteFile(exportSavePath)
                                return@saveExportResultToFile
                            }
                            // An empty path is how saveExportResultToFile signals a missing body
                            // or a write exception.
                            if (TextUtils.isEmpty(path)) {
                                if (Logger.instance.isLoggable(4, null)) {
                                    Logger.instance.log(
                                        4, null, null,
                                        "app_router" + "EldarenExport#${tag} handleExportStreamSuccess save export stream failed, path is empty"
                                    )
                                }
                                notifyExportState(
                                    2,
                                    -99999
                                )
                            } else {
                                if (Logger.instance.isLoggable(4, null)) {
                                    Logger.instance.log(
                                        4, null, null,
                                        "app_router" + "EldarenExport#${tag} handleExportStreamSuccess save export stream success, path=$path"
                                    )
                                }
                                // exportPath is updated only on a successful save, so a failed or
                                // cancelled export leaves the previous path in place. It is set
                                // before the success state is posted, which the observer reads it on.
                                exportPath = path
                                notifyExportState(1, 0)
                            }
                        }
                    } else if (TextUtils.equals(
                            "application/json;charset=UTF-8",
                            disposition
                        )
                    ) {
                        //中台抛错，解析body，获取错误描述
                        handleExportStreamFailed(it)
                    } else {
                        if (Logger.instance.isLoggable(4, null)) {
                            Logger.instance.log(
                                4, null, null,
                                "app_router" + "EldarenExport#${tag} request export stream failed, error unknown"
                            )
                        }
                        notifyExportState(2, -99999)
                    }
                } else {
                    if (Logger.instance.isLoggable(4, null)) {
                        Logger.instance.log(
                            4, null, null,
                            "app_router" + "EldarenExport#${tag} request export stream failed, code=${it.code()}"
                        )
                    }
                    // A non-2xx response posts its HTTP code as errorCode. Example: a 500 response
                    // gives state 2 with errorCode 500.
                    notifyExportState(2, it.code())
                }
            }.onFailure {
                if (Logger.instance.isLoggable(6, null)) {
                    Logger.instance.log(
                        6, null, it,
                        "EldarenExport#${tag} request export stream encounter unknown error"
                    )
                }
                // Exceptions from building or executing the request, such as network errors, end
                // here.
                notifyExportState(2, -99999)
            }
        }
    }

    /**
     * 请求导出到笔记
     * @param itemGuid 卡片item guid
     */
    fun requestExportToYXNote(itemGuid: String) {
        if (Logger.instance.isLoggable(4, null)) {
            Logger.instance.log(
                4, null, null,
                "app_router" + "EldarenExport#${tag} requestExportToYXNote itemGuid=$itemGuid"
            )
        }
        // The 0 state is posted from inside the action, so it is only sent once performRequest
        // runs the action.
        performRequest(
            actionFlow = {
                notifyExportState(0, 0)
                repository.requestExportToYXNote(itemGuid)
            },
            callbackSuccess = {
                notifyExportState(1, 0)
            },
            callbackFailed = {
                if (it is ResponseJson<*>) {
                    // Uses the status code from the error response, or -99999 when it carries no
                    // status.
                    notifyExportState(
                        2,
                        it.status?.code
                            ?: -99999
                    )
                    // exportError is assigned after the failure state is posted; other failures
                    // leave any earlier value in place.
                    if (it.data is ExportErrorModel) {
                        exportError = (it.data as? ExportErrorModel)
                    }
                } else {
                    if (Logger.instance.isLoggable(4, null)) {
                        Logger.instance.log(
                            4, null, null,
                            "app_router" + "EldarenExport#${tag} requestExportToYXNote itemGuid=$itemGuid，error unknown"
                        )
                    }
                    notifyExportState(2, -99999)
                }
            }
        )
    }
}
