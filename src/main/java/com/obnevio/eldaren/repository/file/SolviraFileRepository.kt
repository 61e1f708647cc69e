/*
 * Keeps each collected item's files on disk under a per-account cache root, one directory per
 * guid, holding content.html, comment/<guid>.enml files, image_sources.json and resource files
 * named "hash-size". Imported images, picked files and downloaded bytes are hashed first, and the
 * hash plus byte length name the target through resourceFilePath and getImageFile, so writers and
 * readers agree on one naming scheme. The async variants wrap the synchronous methods in RxUtils
 * chains and report through callbacks, several of them passing null or false from doOnError.
 * Resource downloads resume from a byte offset kept in package preferences under the file's name.
 * All paths derive from cacheRootPath, which keeps the account read when it was built until
 * reloadCachePath runs.
 */
package com.obnevio.eldaren.repository.file

import android.graphics.Bitmap
import android.net.Uri
import com.alibaba.fastjson.JSON
import com.evernote.Evernote
import com.evernote.PreferenceHelper
import com.evernote.android.ce.eldaren.SaveHtmlEvent
import com.evernote.android.edam.EDAMHashUtil
import com.evernote.android.multishotcamera.util.IoUtil
import com.evernote.android.room.entity.SolviraRes
import com.evernote.util.BitmapFileUtil
import com.evernote.util.MimeTypes
import com.evernote.util.ServiceLocator
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.rendering.ImageType
import com.tom_roush.pdfbox.rendering.PDFRenderer
import com.obnevio.album.bean.AlbumFile
import com.obnevio.eldaren.bean.SolviraImgInfo
import com.obnevio.eldaren.clip.EldarenCoverUtil
import com.obnevio.eldaren.clip.EldarenParseVideoFirstFrameImg
import com.obnevio.eldaren.clip.EldarenWebPageHtmlWrapper
import com.obnevio.eldaren.repository.network.EldarenFileServiceRepository
import com.obnevio.eldaren.util.RxUtils
import io.reactivex.disposables.Disposable
import logging.Logger2 as Logger
import okhttp3.ResponseBody
import app.util.AppUtils
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.RandomAccessFile
import java.net.URL

object SolviraFileRepository {

    /**
     * Built once, when the object is first touched; every path in this object starts from it, so
     * it keeps naming the directory of the account read at that moment.
     */
    private var cacheRootPath: String = buildCachePath()

    /**
     * 根据 hash + size 获取资源文件路径
     * [solviraGuid] 收藏内容的 EvernoteGuid
     * [hash] 资源文件 hash
     * [size] 资源文件大小
     * @return 资源文件绝对路径
     */
    fun resourceFilePath(solviraGuid: String, hash: String, size: Long?): String =
        hashedResourcePath(solviraGuid, "$hash-$size")

    /**
     * 收藏资源文件存储路径
     * 收藏对应目录/资源用 hash-size 命名
     */
    fun hashedResourcePath(solviraGuid: String, hashWithSize: String): String =
        "${solviraDirPath(solviraGuid)}/$hashWithSize"

    /**
     * 同步读取收藏笔记内容 content.html
     * @param solviraGuid 收藏笔记 evernoteGuid
     * @return content.html 文件内容
     *         如果本地 content.html 文件不存在，就返回“”空字符串
     */
    fun readContent(solviraGuid: String): String {
        // A missing file gives "", but a file that exists and cannot be read throws from readText
        // to the caller.
        val file = File(solviraDirPath(solviraGuid) + "/content.html")
        return if (file.exists()) file.readText() else ""
    }

    /**
     * 异步读取收藏笔记内容 content.html
     * @param solviraGuid 收藏笔记 evernoteGuid
     * @param result 回调收藏笔记内容 content.html文件内容
     */
    fun readContentAsync(solviraGuid: String, result: (content: String) -> Unit) {
        // The html text is handed to result only when the callable emits.
        RxUtils.fromCallable { readContent(solviraGuid) }
            .subscribe { html -> result(html) }
    }

    /**
     * 拷贝本地媒体文件到收藏本地目录，目前支持图片
     * 媒体文件命名规范 "$hash-$size"
     * @param solviraGuid 收藏笔记 evernoteGuid
     * @param filePaths AlbumFile list
     * @param result 回调拷贝到本地指定目录成功的媒体文件和 ReCover(如果有)数据
     */
    fun loadLocalImages(
        solviraGuid: String,
        filePaths: List<AlbumFile>,
        result: (MutableList<SolviraImgInfo>?, SolviraImgInfo?, Boolean) -> Unit
    ) {
        // Runs the whole loop inside one RxUtils action, so result is called once for the batch,
        // not once per file.
        RxUtils.fromAction {
            val imageList = mutableListOf<SolviraImgInfo>()
            var reCover: SolviraImgInfo? = null
            // copyLocalImage returns null on any failure and such files are dropped, so imageList
            // can be shorter than filePaths.
            filePaths.forEach { file ->
                val imageInfo = copyLocalImage(solviraGuid, file.path)
                imageInfo?.let {
                    // filterImage takes height first, then width, with 0 standing in for a missing
                    // side; each later image that passes overwrites reCover, so the last passing
                    // image wins.
                    if (EldarenCoverUtil.filterImage(imageInfo.height ?: 0, imageInfo.width ?: 0)) {
                        reCover = imageInfo
                    }
                    // The mime type and source path come from the AlbumFile, not from the copied
                    // file.
                    imageInfo.mime = file.mimeType
                    imageInfo.originPath = file.path
                    imageList.add(imageInfo)
                }
            }
            // The third argument is simply reCover != null.
            if (reCover != null) {
                result(imageList, reCover, true)
            } else {
                result(imageList, reCover, false)
            }
        }.doOnError {
            // Any exception raised inside the action lands here, and result then gets (null, null,
            // false).
            result(null, null, false)
            AppUtils.logError("SolviraFileRepository onFailure", it)
        }.subscribe()
    }

    /**
     * 保存图片字节，写入到 getImageFile 对应的命名规范
     * 媒体文件命名规范 "$hash-$size"
     * @param solviraGuid 收藏笔记 evernoteGuid
     * @param storeData 图片文件 ByteArray，用于计算 hash
     * @return 写入到本地成功的图片信息，失败为 null
     */
    fun createImageInfo(
        solviraGuid: String,
        storeData: ByteArray?,
    ): SolviraImgInfo? {
        // writeImageToCache stores the bytes under "hash-size" and returns null only when
        // storeData is null.
        val localInfo = writeImageToCache(
            solviraGuid,
            storeData,
        )
        return if (localInfo != null && storeData != null) {
            // getRatio reads the dimensions from the bytes; first is used as width and second as
            // height.
            val imageSize = EldarenCoverUtil.getRatio(
                storeData
            )
            // size is the byte count, e.g. a 2048-byte array gives size 2048, the same number that
            // is in the file name.
            SolviraImgInfo(
                hash = localInfo.first,
                width = imageSize.first,
                height = imageSize.second,
                size = storeData.size.toLong()
            )
        } else {
            null
        }
    }

    /**
     * 拷贝本地图片到收藏目录，回调图片信息及是否满足封面条件
     * 使用 RxJava 封装
     * @param solviraGuid 收藏笔记 evernoteGuid
     * @param path 图片本地路径
     * @param result 回调图片信息和封面判断结果
     */
    fun loadImageInfoAsync(
        solviraGuid: String,
        path: String,
        result: (imgInfo: SolviraImgInfo?, state: Boolean) -> Unit
    ) {
        RxUtils.fromAction {
            // loadImageInfo calls back synchronously, so result runs inside this action.
            loadImageInfo(solviraGuid, path) { imgInfo: SolviraImgInfo?, state: Boolean ->
                result(imgInfo, state)
            }
        }.doOnError {
            // Exceptions from copying or from result itself end here, and result gets (null,
            // false).
            result(null, false)
            AppUtils.logError("SolviraFileRepository onFailure", it)
        }.subscribe()
    }

    /**
     * 异步写入收藏 html 数据
     * @param solviraGuid 收藏笔记 evernoteGuid
     * @param content html 内容
     * @param result 回调写入是否成功
     */
    fun saveContentAsync(solviraGuid: String, content: String?, result: (Boolean) -> Unit) {
        RxUtils.fromAction {
            // result receives the boolean from saveContent.
            result(saveContent(solviraGuid, content))
        }.subscribe()
    }

    fun saveContent(solviraGuid: String, content: String?): Boolean {
        AppUtils.logInfo("SolviraFileRepository::: 写入收藏html数据 solviraGuid:$solviraGuid")
        // Null or empty content counts as success and leaves any existing content.html untouched.
        if (content.isNullOrEmpty()) return true
        try {
            // The directory must exist first, because ensureFile creates the file with
            // createNewFile, which does not make parent directories.
            ensureDirectory(solviraDirPath(solviraGuid))
            val contentFile = ensureFile("${solviraDirPath(solviraGuid)}/content.html")
            // writeText replaces the whole previous content.
            contentFile.writeText(content)
            return true
        } catch (e: Throwable) {
            AppUtils.logError("SolviraFileRepository onFailure", e)
        }
        // Reached only when creating or writing the file threw.
        return false
    }

    fun parseHtmlAsync(solviraGuid: String, result: (SaveHtmlEvent) -> Unit) {
        // A missing content.html reaches parseHtml as "".
        RxUtils.fromCallable { EldarenWebPageHtmlWrapper.parseHtml(readContent(solviraGuid)) }
            .subscribe { html -> result(html) }
    }

    /**
     * 根据 Uri 文件写入到本地文件指定目录
     * PDF 与视频文件会额外生成封面图
     * 使用 RxJava 封装
     * @param solviraGuid 收藏笔记 evernoteGuid
     * @param uri 文件 uri
     * @param mime 文件类型
     * @param result 回调文件 hash、文件名、文件大小、是否生成封面及封面信息
     */
    fun importFile(
        solviraGuid: String,
        uri: Uri,
        mime: String,
        result: (
            plainNote: String?,
            filename: String?,
            length: Long?,
            downloadState: Boolean,
            imgInfo: SolviraImgInfo?
        ) -> Unit
    ) {
        RxUtils.fromAction {
            // Holds the hash and the final copied length; it stays null when openFileDescriptor
            // returns null or any step in the try block throws.
            var imgPair: Pair<String, Long?>? = null
            // 存储文件
            try {
                // The uri is opened twice because hashing consumes the first stream to its
                // end. The copy needs a fresh stream that starts at byte 0. The hash must come
                // first because it names the target file. The first descriptor is closed after its
                // use; copyStreamToFile closes the copy's stream, and with it its descriptor.
                Evernote.getAppContext().contentResolver.openFileDescriptor(uri, "r")?.use { pfd ->
                    val hash = EDAMHashUtil.bytesToHex(
                        EDAMHashUtil.hash(
                            FileInputStream(pfd.fileDescriptor)
                        )
                    )
                    // ParcelFileDescriptor reports -1 when the size is unknown; the file is then
                    // renamed below by the length copied, the name resourceFilePath reads.
                    val statSize = pfd.statSize
                    // Creates an empty target named hash-statSize, or reuses the one already
                    // there.
                    val file = getImageFile(solviraGuid, hash, statSize)
                    Evernote.getAppContext().contentResolver.openInputStream(uri)
                        ?.let { BitmapFileUtil.copyStreamToFile(it, file) }
                    // The length actually copied, which can differ from statSize when the provider
                    // does not report a size.
                    val length = file.length()
                    if (length != statSize) file.renameTo(File(resourceFilePath(solviraGuid, hash, length)))
                    // The length stored here, not statSize, names the file from now on.
                    imgPair = Pair(hash, length)
                }
            } catch (throwable: Throwable) {
                AppUtils.logError("【文件写入本地失败】$solviraGuid ::: ${uri.path}", throwable)
            }
            // Without a stored file, no cover is tried and result gets all nulls and false.
            if (imgPair == null) {
                result(null, null, null, false, null)
                return@fromAction
            }
            // The extension is derived from the mime type and picks the cover branch below.
            val extension = MimeTypes.getExtensionForMimeType(mime)
            // Rebuilt from hash and length, this matches the name left by the rename above.
            val copiedFile = File(
                resourceFilePath(
                    solviraGuid,
                    imgPair!!.first,
                    imgPair?.second
                )
            )
            // 存储 cover
            val outputBytes: ByteArray? = when {
                // Case-insensitive, so "PDF" also takes this branch.
                extension.equals("pdf", true) -> {
                    // Any failure while loading or rendering is logged and gives a null cover,
                    // while the import itself still succeeds.
                    runCatching {
                        PDDocument.load(copiedFile).use { pdfFile ->
                        val renderer = PDFRenderer(pdfFile)
                        // A document with zero pages produces no cover.
                        val pagesSize = pdfFile.documentCatalog.pages.count
                        if (pagesSize > 0) {
                            // Renders only the first page (index 0) in RGB; the float is the scale
                            // passed to the renderer.
                            val bitmap =
                                renderer.renderImage(0, 20f, ImageType.RGB)
                            var outStream: ByteArrayOutputStream? = null
                            try {
                                outStream = ByteArrayOutputStream()
                                // The page is encoded as JPEG at quality 100 into memory, and
                                // those bytes become the cover.
                                bitmap.compress(
                                    Bitmap.CompressFormat.JPEG,
                                    100,
                                    outStream
                                )
                                outStream.toByteArray()
                            } finally {
                                // The output stream and the document are both closed here, whether
                                // or not compression succeeded.
                                IoUtil.close(outStream)
                                pdfFile.close()
                            }
                        } else {
                            AppUtils.logError("pdf page size == 0!", null)
                            null
                        }
                        }
                    }.onFailure { e ->
                        AppUtils.logError("pdfToPng onFailure", e)
                    }.getOrNull()
                }
                // A mime type such as "video/mp4" also qualifies, since the check is a
                // case-insensitive substring match.
                extension.equals("video", true)
                        || mime.contains("video", true) -> {
                    // Extracts the video's first frame as image bytes from the copied file.
                    EldarenParseVideoFirstFrameImg.getVideoImg(
                        copiedFile.absolutePath
                    )
                }
                else -> null
            }
            // 分析 cover
            var coverHash: String? = null
            var ratio: Pair<Int, Int>? = null
            var coverLength = 0L
            var hasCover = false
            // The cover is stored like any other resource, named by its own hash and byte size, in
            // the same item directory.
            if (outputBytes != null) {
                coverHash = EDAMHashUtil.bytesToHex(
                    EDAMHashUtil.hash(outputBytes)
                )
                // The cover hash was just assigned, so the !! cannot fail here.
                val outputFile = getImageFile(solviraGuid, coverHash!!, outputBytes.size.toLong())
                ratio = EldarenCoverUtil.getRatio(
                    outputBytes
                )
                // Matches the byte count used in the cover's file name.
                coverLength = outputBytes.size.toLong()
                outputFile.writeBytes(outputBytes)
                hasCover = true
            }
            // length is measured again from the copied file; imgInfo is always non-null but holds
            // null fields and size 0 when no cover was made.
            result(
                imgPair!!.first, // first: 文件 hash
                copiedFile.name, // filename: 文件名
                copiedFile.length(), // length: 文件实际大小
                hasCover, // downloadState: 是否存在首页图
                SolviraImgInfo(
                    hash = coverHash,
                    width = ratio?.first,
                    height = ratio?.second,
                    size = coverLength
                ) // imgInfo: 首页图片详情
            )
        }.doOnError {
            // Errors thrown outside the inner try, including from result itself, end here with all
            // nulls and false.
            result(null, null, null, false, null)
        }.subscribe()
    }

    /**
     * 网络图片下载到指定目录方法
     * 根据 solviraGuid 获取指定图片目录（图片路径规范 hash-size）
     * @param solviraGuid 收藏笔记 evernoteGuid
     * @param webUrl 消息图片网络地址
     * @return 返回 hash 文件唯一标识和写入的数据，失败为 null
     */
    fun downloadWebImage(solviraGuid: String, webUrl: String?): Pair<String, ByteArray?>? {
        // Downloads the whole body into memory with URL.readBytes before hashing it.
        var localInfo: Pair<String, ByteArray?>?
        try {
            localInfo = writeImageToCache(
                solviraGuid,
                URL(webUrl).readBytes()
            )
        } catch (e: Throwable) {
            // Any failure, such as a malformed or unreachable URL, is logged and yields null
            // instead of propagating.
            localInfo = null
            AppUtils.logError(
                "SolviraFileRepository writeImgRes onFailure webUrl:$webUrl",
                e
            )
        }
        return localInfo
    }

    /**
     * 网络图片下载到指定目录方法
     * @param solviraGuid 收藏笔记 evernoteGuid
     * @param webUrl 消息图片网络地址
     * @param result 回调 hash 文件唯一标识和写入的数据
     */
    fun downloadWebImageAsync(
        solviraGuid: String,
        webUrl: String,
        result: ((hash: String?, storeData: ByteArray?) -> Unit)?
    ) {
        // result is optional; every branch calls it through ?.invoke.
        RxUtils.fromAction {
            val localInfo = downloadWebImage(
                solviraGuid,
                webUrl
            )
            if (localInfo == null) {
                // A failed download reports (null, null) rather than leaving the callback
                // uncalled.
                result?.invoke(null, null)
            } else {
                result?.invoke(localInfo.first, localInfo.second)
            }
        }.doOnError {
            // Exceptions not caught in downloadWebImage, including any from result, arrive here.
            result?.invoke(null, null)
            AppUtils.logError("SolviraFileRepository onFailure", it)
        }.subscribe()
    }

    /**
     * 根据 hash 获取下载到本地指定目录的文件
     * @param solviraGuid 收藏笔记 evernoteGuid
     * @param hash 图片 hash
     * @param size 图片 size
     * @return 下载到本地指定目录图片
     */
    fun getImageFile(solviraGuid: String, hash: String, size: Long?): File {
        // Creates the item directory and an empty target file as side effects; callers then write
        // or copy into it.
        ensureDirectory(solviraDirPath(solviraGuid))
        // For example, guid "g", hash "ab" and size 10 give "<root>/g/ab-10"; a null size becomes
        // "ab-null" through the string template.
        return ensureFile(resourceFilePath(solviraGuid, hash, size))
    }

    /**
     * 获取图片来源列表 ["", "", ""]
     * @param solviraGuid 收藏笔记 evernoteGuid
     */
    fun readImageSources(solviraGuid: String): List<String>? {
        return try {
            // imageSourcesFile creates the directory and an empty file when missing, so a read
            // also leaves the file behind; any read or parse failure returns null.
            JSON.parseArray(imageSourcesFile(solviraGuid).readText(), String::class.java)
        } catch (throwable: Throwable) {
            null
        }
    }

    /**
     * 保存图片网络来源列表
     * @param solviraGuid 收藏笔记 evernoteGuid
     * @param list 指定图片来源路径列表
     */
    fun saveImageSources(solviraGuid: String, list: List<String>?) {
        // A null or empty list writes nothing and keeps the previous file.
        if (list.isNullOrEmpty()) return
        // Stored as a JSON array of strings, the format readImageSources parses.
        imageSourcesFile(solviraGuid).writeText(JSON.toJSONString(list))
    }

    /**
     * 删除文件方法
     */
    private fun deleteFile(path: String) {
        try {
            val file = File(path)
            if (file.exists()) {
                // deleteRecursively handles both single files and whole directory trees, which
                // lets deleteCollection reuse this method.
                file.deleteRecursively()
                AppUtils.logInfo("删除文件：${file.absolutePath}", )
            }
        } catch (ee: Throwable) {
            // Failures are only logged, so callers cannot tell whether the deletion happened.
            AppUtils.logError("删除文件 onFailure", ee)
        }
    }

    /**
     * 删除图片网络来源列表
     * @param solviraGuid 收藏笔记 evernoteGuid
     */
    fun deleteImageSources(solviraGuid: String) {
        // Uses the same path that imageSourcesFile builds.
        deleteFile("${solviraDirPath(solviraGuid)}/image_sources.json")
    }

    /**
     * 写入收藏批注
     * @param solviraGuid 收藏笔记 evernoteGuid
     * @param solviraCommentGuid 收藏笔记某一条批注 evernoteGuid
     * @param html 包含批注的 html 片段
     */
    fun saveComment(solviraGuid: String, solviraCommentGuid: String, html: String?) {
        // commentFile creates the comment directory and file before writing.
        val commentFile = commentFile(solviraGuid, solviraCommentGuid)
        // A null html leaves an empty comment file rather than removing it.
        commentFile.writeText(html ?: "")
        AppUtils.logInfo(
            "写入收藏批注 ${solviraGuid} === ${solviraCommentGuid}",
        )
    }

    /**
     * 读取本地批注 html 文件内容
     * @param solviraGuid 收藏笔记 evernoteGuid
     * @param solviraCommentGuid 收藏笔记某一条批注 evernoteGuid
     */
    fun readComment(solviraGuid: String, solviraCommentGuid: String): String {
        // commentFile creates a missing file, so an unknown comment reads as "" and leaves an
        // empty file behind.
        return (try {
            commentFile(solviraGuid, solviraCommentGuid).readText()
        } catch (throwable: Throwable) {
            null
        }) ?: ""
    }

    /**
     * 删除本地批注 html 文件
     * @param solviraGuid 收藏笔记 evernoteGuid
     * @param solviraCommentGuid 收藏笔记某一条批注 evernoteGuid
     */
    fun deleteComment(solviraGuid: String, solviraCommentGuid: String) {
        // commentPath builds the path without creating anything, unlike commentFile.
        deleteFile(commentPath(solviraGuid, solviraCommentGuid))
    }

    /**
     * 删除收藏内容目录
     * @param solviraGuid 收藏笔记 evernoteGuid
     */
    fun deleteCollection(solviraGuid: String) {
        // Removes the whole item directory: content, comments, image sources and resources.
        deleteFile(solviraDirPath(solviraGuid))
        AppUtils.logInfo("删除收藏目录:$solviraGuid")
    }

    /**
     * 将响应体写入文件，从 startsPoint 处断点续写，并记录已写入的进度
     */
    private fun writeResponseToFile(
        body: ResponseBody,
        tag: String,
        destinationFile: File,
        startsPoint: Long,
        fileSize: Long,
        onProgressUpdate: ((progress: Int) -> Unit)? = null,
        onDownloadComplete: (() -> Unit)? = null,
        onDownloadError: (() -> Unit)? = null,
        replaceFlag: Boolean = true
    ) {
        var inputStream: InputStream? = null
        var inputBufferedStream: BufferedInputStream? = null
        var outputStream: RandomAccessFile? = null
        try {
            // Counts absolute bytes in the file, so on a resume it starts at the offset already
            // written.
            var current: Long = startsPoint
            val BUFFER_SIZE: Int = 8 * 1024
            // contentLength is -1 when the response does not state a length; the fallback below
            // covers that case.
            val contentLength = body.contentLength()
            val buffer = ByteArray(BUFFER_SIZE)

            inputStream = body.byteStream()
            inputBufferedStream = BufferedInputStream(inputStream, BUFFER_SIZE)
            // Mode "rwd" makes every write of file content reach the storage device synchronously.
            outputStream =
                RandomAccessFile(destinationFile, "rwd")
            // Only a fresh download presizes the file, using the response length when known and
            // fileSize otherwise; a resume keeps the existing length.
            if (startsPoint == 0L) {
                outputStream.setLength(if (contentLength > 0) contentLength else fileSize)
            }
            // Writing resumes at the saved offset instead of the start of the file.
            outputStream.seek(current)

            var progress = 0
            while (true) {
                val len = inputBufferedStream.read(buffer)
                if (len == -1) break
                outputStream.write(buffer, 0, len)
                current += len.toLong()
                // The offset is saved after every chunk under tag (the file name), so an
                // interrupted transfer can later resume from the last written byte.
                PreferenceHelper.getPackagePreferences(Evernote.getAppContext()).edit()
                    .putLong(tag, current).apply()

                // Progress is measured against the file's presized length: with a length of 1000
                // and 60 bytes written it is 6.
                val currentProgress = (current * 100 / outputStream.length()).toInt()
                // Reports only jumps of more than 4 points: from 6, a value of 10 is skipped and
                // 11 is reported.
                if (currentProgress > 0 && currentProgress - progress > 4) {
                    progress = currentProgress
                    AppUtils.logDebug("请求文件资源 progress = $currentProgress")
                    onProgressUpdate?.invoke(progress)
                }
            }
            // Flushes the descriptor once more before reporting completion.
            outputStream.fd.sync()
            onDownloadComplete?.invoke()

            // When true the saved offset is removed, so a later call finds 0 and downloads again;
            // when false the stored offset stays and a later call finishes without a request.
            if (replaceFlag) {
                PreferenceHelper.getPackagePreferences(Evernote.getAppContext()).edit().remove(tag)
                    .apply()
            }
        } catch (e: Exception) {
            // Catches Exception only; the error callback fires and the partial offset stays saved
            // for a resume.
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "writeToFile exception = $e")
            }
            onDownloadError?.invoke()
        } finally {
            // A failure while closing also calls onDownloadError, which can then follow an
            // onDownloadComplete call already made.
            try {
                outputStream?.close()
                inputStream?.close()
                inputBufferedStream?.close()
            } catch (e: Exception) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "download exception = $e")
                }
                onDownloadError?.invoke()
            }
        }
    }

    /**
     * 下载网络资源文件
     * 如果文件已存在判断文件是否断点续传，不重复下载
     * 直接读取 response 输入流写入文件完成下载
     * @param solviraGuid 收藏笔记 evernoteGuid
     * @param hash 资源图片 Hash
     * @param size 图片大小
     * @param downloading 回调下载进度 progress/percent
     * @param complete 下载完成回调
     * @param error 下载失败回调
     * @param replaceFlag 下载完成后是否清除断点记录
     */
    private fun downloadResource(
        solviraGuid: String,
        hash: String,
        size: Long,
        downloading: ((Int) -> Unit)? = null,
        complete: (() -> Unit)? = null,
        error: (() -> Unit)? = null,
        replaceFlag: Boolean,
    ) {
        // Creates an empty file when none exists and keeps existing content, so partial data
        // survives for a resume.
        val file = getImageFile(
            solviraGuid,
            hash,
            size,
        )
        var savedRange: Long = 0

        // An empty file, as getImageFile creates when none exists, has no usable offset, so the
        // saved offset is read only when the file already holds data.
        if (file.length() > 0) {
            // The offset key is the file name "hash-size", the same tag writeResponseToFile saves
            // under.
            savedRange = PreferenceHelper.getPackagePreferences(Evernote.getAppContext())
                .getLong(file.name, 0)
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "download savedRange = $savedRange")
            }
            // A stored offset equal to a positive size means the file is complete, so complete
            // runs without any request.
            if (savedRange == size && size > 0) {
                complete?.invoke()
                return
            }
        }
        // A starting progress of 5 is reported before the request is sent.
        downloading?.invoke(5)
        // For example, savedRange 0 and size 1000 give "bytes=0-1000"; a resume from 400 gives
        // "bytes=400-1000".
        val range = "bytes=$savedRange-$size"
        // A thrown request error and a null body both fall through to the run block below, which
        // calls error.
        runCatching {
            val response = EldarenFileServiceRepository.fileServiceApi
                .downloadResourceRange(
                    range,
                    EldarenFileServiceRepository.buildDownloadUrl(hash, size)
                )
                .execute()
            response.body()
        }.onFailure {
            AppUtils.logError("请求文件资源失败", it)
        }.getOrNull()?.let { body ->
            writeResponseToFile(
                body,
                file.name,
                file,
                savedRange,
                size,
                downloading,
                complete,
                error,
                replaceFlag
            )
        } ?: run {
            AppUtils.logError("请求文件资源失败", null)
            error?.invoke()
        }
    }

    /**
     * 异步下载网络资源文件
     * @param solviraGuid 收藏笔记 evernoteGuid
     * @param hash 资源图片 Hash
     * @param size 图片大小
     * @param downloading 回调下载进度 progress/percent
     * @param complete 下载完成回调
     * @param error 下载失败回调
     */
    fun downloadResourceAsync(
        solviraGuid: String,
        hash: String,
        size: Long,
        downloading: ((Int) -> Unit)? = null,
        complete: (() -> Unit)? = null,
        error: (() -> Unit)? = null,
    ): Disposable {
        // Passes false, so the saved offset remains after completion and a repeated call for the
        // same file completes at once.
        return RxUtils.fromCallable {
            downloadResource(
                solviraGuid,
                hash,
                size,
                downloading,
                complete,
                error,
                false
            )
        }.subscribe()
    }

    /**
     * Same flow as downloadResourceAsync, with the hash and length taken from res; it passes true,
     * so the saved offset is cleared after a complete download.
     */
    fun downloadSolviraResAsync(
        solviraGuid: String,
        res: SolviraRes,
        downloading: ((Int) -> Unit)? = null,
        complete: (() -> Unit)? = null,
        error: (() -> Unit)? = null,
    ): Disposable {
        return RxUtils.fromCallable {
            downloadResource(
                solviraGuid,
                res.hash,
                res.length,
                downloading,
                complete,
                error,
                true
            )
        }.subscribe()
    }

    fun reloadCachePath() {
        // Rebuilds the root from the current account; paths built earlier still point at the
        // previous root.
        cacheRootPath = buildCachePath()
    }

    /**
     * Each account gets its own "eldaren/user-<id>" directory under the file root.
     */
    private fun buildCachePath(): String =
        "${ServiceLocator.file().getRootPath()}/eldaren/user-${
            ServiceLocator.accountManager().account.userId
        }".trimIndent()

    /**
     * 收藏内容目录路径
     */
    private fun solviraDirPath(solviraGuid: String) =
        "${cacheRootPath}/$solviraGuid"

    /**
     * Creates the comment directory and an empty file if needed, so readers and writers both find
     * a file.
     */
    private fun commentFile(solviraGuid: String, solviraCommentGuid: String): File {
        ensureDirectory("${solviraDirPath(solviraGuid)}/comment/")
        return ensureFile(commentPath(solviraGuid, solviraCommentGuid))
    }

    /**
     * Comment files carry the .enml extension and live under "comment/".
     */
    private fun commentPath(solviraGuid: String, solviraCommentGuid: String) =
        "${solviraDirPath(solviraGuid)}/comment/${solviraCommentGuid}.enml"

    /**
     * Returns the file after creating it empty if missing.
     */
    private fun imageSourcesFile(solviraGuid: String): File {
        ensureDirectory(solviraDirPath(solviraGuid))
        return ensureFile("${solviraDirPath(solviraGuid)}/image_sources.json")
    }

    /**
     * Any failure, from a missing source to a failed copy, returns null and is not logged.
     */
    private fun copyLocalImage(solviraGuid: String, filePath: String): SolviraImgInfo? {
        return kotlin.runCatching {
            val sourceFile = File(filePath)
            // The stream used for hashing is closed by use before the copy starts.
            val hash = EDAMHashUtil.bytesToHex(
                FileInputStream(sourceFile).use { EDAMHashUtil.hash(it) }
            )
            // The name uses the source length, so the copy is named hash-size like every other
            // resource.
            val file = getImageFile(solviraGuid, hash, sourceFile.length())
            BitmapFileUtil.copyFile(sourceFile, file)
            // Dimensions are read from the source path, not from the copy.
            val imageSize = EldarenCoverUtil.getRatio(
                filePath
            )
            SolviraImgInfo(
                hash = hash,
                width = imageSize.first,
                height = imageSize.second,
                size = sourceFile.length()
            )
        }.getOrNull()
    }

    /**
     * Returns the hash together with the same byte array it wrote, which callers then use to
     * measure the image.
     */
    private fun writeImageToCache(
        solviraGuid: String,
        outputBytes: ByteArray?
    ): Pair<String, ByteArray>? {
        return if (outputBytes != null) {
            val hash = EDAMHashUtil.bytesToHex(
                EDAMHashUtil.hash(outputBytes)
            )
            // writeBytes replaces whatever the file held, so writing the same bytes twice leaves
            // one identical file.
            getImageFile(
                solviraGuid,
                hash,
                outputBytes.size.toLong()
            ).writeBytes(outputBytes)
            Pair(hash, outputBytes)
        } else {
            null
        }
    }

    /**
     * The state flag is true only when a copied image passes filterImage.
     */
    private fun loadImageInfo(
        solviraGuid: String,
        path: String,
        result: (imageInfo: SolviraImgInfo?, state: Boolean) -> Unit
    ) {
        val imageInfo = copyLocalImage(
            solviraGuid,
            path
        )
        if (imageInfo == null) {
            result(null, false)
        } else {
            result(
                imageInfo,
                EldarenCoverUtil.filterImage(imageInfo.height ?: 0, imageInfo.width ?: 0)
            )
        }
    }

    /**
     * The result of mkdirs is not checked; a failure shows up later when the file is created.
     */
    private fun ensureDirectory(path: String) {
        val directory = File(path)
        if (!directory.exists()) {
            directory.mkdirs()
        }
    }

    /**
     * An existing file is returned untouched with its content, which is what lets downloadResource
     * resume partial downloads.
     */
    private fun ensureFile(path: String): File {
        val file = File(path)

        return file.apply {
            if (!exists()) {
                createNewFile()
            }
        }
    }
}
