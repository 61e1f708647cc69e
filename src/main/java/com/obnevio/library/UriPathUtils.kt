/*
 * Turns a Uri picked from the system into a readable file path. getFilePath first tries
 * resolveDocumentPath, which recognizes document, content and file Uris by authority or scheme and
 * reads a direct path, often through getDataColumn's _data query. When that yields nothing or
 * throws, copyUriToMaterialFile streams the content into the app's external Material folder and
 * returns the copy's path.
 */
package com.obnevio.library

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.TextUtils
import com.evernote.Evernote
import logging.Logger2
import java.io.File
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

object UriPathUtils {
    /**
     * Read once when the object initializes; every query and the storage directory come from this
     * context.
     */
    private val appContext = Evernote.getEvernoteApplicationContext()

    /**
     * Copies the Uri's content into the external files Material folder under its display name and
     * returns the new path, or null when the name is missing or unusable, the target escapes that
     * folder, or an IOException occurs while copying; other exceptions propagate to the caller.
     */
    private fun copyUriToMaterialFile(uri: Uri): String? {
        val context = appContext
        var fileName = ""
        // Only the first row's DISPLAY_NAME is read; with no rows the name stays empty and the
        // method returns null.
        context.contentResolver.query(uri, null, null, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
            }
        }
        if (TextUtils.isEmpty(fileName)) {
            return null
        }
        // Keeps only the last path segment, so a name like a/b/../report.pdf becomes report.pdf
        // and cannot point into another directory.
        fileName = File(fileName).name
        // A name of . or .. would resolve to the folder itself or its parent, so it is rejected.
        if (TextUtils.isEmpty(fileName) || fileName == "." || fileName == "..") {
            return null
        }
        val pfd = context.contentResolver.openFileDescriptor(uri, "r")
        val fd: FileDescriptor? = pfd?.fileDescriptor
        // Falls back to building the usual app-specific external path by hand when
        // getExternalFilesDir returns null.
        val appDir = context.getExternalFilesDir(null)
                ?: File(Environment.getExternalStorageDirectory().absolutePath + "/Android/data/" + context.packageName + "/files")

        if (!appDir.exists()) {
            appDir.mkdirs()
        }
        // 避免媒体扫描
        try {
            val noMediaFile = File(appDir.path, ".nomedia")
            if (!noMediaFile.exists()) {
                noMediaFile.createNewFile()
            }
        } catch (e: Throwable) {
            // A failure here is only printed; copying continues.
            e.printStackTrace()
        }
        val dir = File("${appDir.path}/Material/")
        if (!dir.isDirectory) {
            dir.mkdirs()
        }
        val file = File(dir, fileName)
        // The canonical check resolves links, so the copy must land directly inside Material; the
        // open descriptor is closed before rejecting.
        if (file.canonicalFile.parentFile != dir.canonicalFile) {
            pfd?.close()
            return null
        }
        val reader = FileInputStream(fd)
        var writer: FileOutputStream? = null
        try {
            if (!file.exists()) {
                file.createNewFile()
            }
            // append=false truncates an existing file, so picking another item with the same
            // display name replaces its content.
            writer = FileOutputStream(file, false)
            val buffer = ByteArray(8192)
            var n = 0
            // read returns -1 at end of stream; zero-length reads write nothing and the loop
            // continues.
            while (reader.read(buffer).also { n = it } >= 0) {
                if (n > 0)
                    writer.write(buffer, 0, n)
            }
            writer.flush()
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        } finally {
            writer?.apply {
                try {
                    // sync forces the written bytes to storage before close; each close step has
                    // its own catch so one failure does not skip the rest.
                    this.fd.sync()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
                try {
                    close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            try {
                reader.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                pfd?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return file.path
    }

    /**
     * @param selection (Optional) Filter used in the query.
     * @param selectionArgs (Optional) Selection arguments used in the query.
     * @return The value of the _data column, which is typically a file path.
     */
    private fun getDataColumn(
            context: Context, uri: Uri?, selection: String?,
            selectionArgs: Array<String>?
    ): String? {
        // Reads only the first row's _data column; a query with no rows returns null, a null uri
        // throws NullPointerException, and the cursor is closed on every path.
        var cursor: Cursor? = null
        val column = MediaStore.MediaColumns.DATA
        val projection = arrayOf(column)
        try {
            cursor = context.contentResolver.query(uri!!, projection, selection, selectionArgs, null)
            if (cursor?.moveToFirst() == true) {
                // Throws IllegalArgumentException if the cursor lacks the _data column;
                // getFilePath catches it.
                val column_index = cursor.getColumnIndexOrThrow(column)
                return cursor.getString(column_index)
            }
        } finally {
            cursor?.close()
        }
        return null
    }


    /**
     * Returns a direct path for known Uri kinds; the Downloads fallback and one file-provider
     * authority copy instead, and unknown kinds or non-primary storage volumes return null.
     */
    private fun resolveDocumentPath(inputUri: Uri): String? {
        var uri = inputUri
        val context = appContext

        if (DocumentsContract.isDocumentUri(context, uri)) {
            // ExternalStorageProvider
            if (uri.authority == "com.android.externalstorage.documents") {
                val docId = DocumentsContract.getDocumentId(uri)
                // E.g. docId primary:Download/a.pdf splits into primary and Download/a.pdf and
                // gives the external storage root plus /Download/a.pdf; other volume ids fall
                // through to the final null.
                val split = docId.split(":").dropLastWhile { it.isEmpty() }.toTypedArray()
                // 尝试路径直访
                if (split.size >= 2) {
                    if ("primary".equals(split[0], ignoreCase = true)) {
                        return Environment.getExternalStorageDirectory().absolutePath + "/" + split[1]
                    }
                }
            }
            // DownloadsProvider
            else if (uri.authority == "com.android.providers.downloads.documents") {
                val id = DocumentsContract.getDocumentId(uri)
                // A raw: id already carries the path, e.g. raw:/sdcard/a.pdf gives /sdcard/a.pdf;
                // only the first prefix is removed.
                if (id.startsWith("raw:")) {
                    return id.replaceFirst("raw:".toRegex(), "")
                }
                // Before Android O the numeric id is re-addressed under the public downloads Uri;
                // a non-numeric id throws NumberFormatException, which getFilePath logs before
                // copying.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    uri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"),
                            id.toLong()
                    )
                }
                // An empty or missing _data value falls back to copying the content.
                return getDataColumn(context, uri, null, null).let {
                    if (it.isNullOrEmpty()) {
                        copyUriToMaterialFile(uri)
                    } else {
                        it
                    }
                }
            }
            // MediaProvider
            else if (uri.authority == "com.android.providers.media.documents") {
                val docId = DocumentsContract.getDocumentId(uri)
                // E.g. image:42 selects the images table with _id=42; a type other than image,
                // video or audio returns null, and an id without a colon throws when split[1] is
                // read.
                val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val type = split[0]
                val contentUri: Uri?
                contentUri = when (type) {
                    "image" -> {
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    }
                    "video" -> {
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    }
                    "audio" -> {
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    }
                    else -> return null
                }
                val selection = "_id=?"
                val selectionArgs = arrayOf(
                        split[1]
                )
                return getDataColumn(context, contentUri, selection, selectionArgs)
            }
        } else if ("content".equals(uri.scheme, ignoreCase = true)) {
            if (uri.authority == "com.google.android.apps.photos.content") {
                // For this authority the last path segment is returned as the path.
                return uri.lastPathSegment
            } else if (uri.authority == "com.tencent.mtt.fileprovider") {
                // Drops the first ten characters of the Uri path and resolves the rest under
                // external storage, returning it only if that file exists.
                val f = File(Environment.getExternalStorageDirectory(), uri.path?.substring(10, uri.path!!.length))
                return if (f.exists()) f.toString() else null
            } else if (uri.authority == "com.huawei.hidisk.fileprovider") {
                return copyUriToMaterialFile(uri)
            }
            // Any other content Uri is resolved through its _data column.
            return getDataColumn(context, uri, null, null)
        } else if ("file".equals(uri.scheme, ignoreCase = true)) {
            // A file Uri already holds the path.
            return uri.path
        }
        return null
    }


    /**
     * JvmStatic exposes this as a static method to Java callers.
     */
    @JvmStatic
    fun getFilePath(uri: Uri): String? {
        var path: String? = null
        try {
            // Exceptions from resolution are logged and treated as no path, so the copy fallback
            // still runs.
            path = resolveDocumentPath(uri)
        } catch (e: Exception) {
            Logger2.log(5, null, e, null)
        }
        try {
            //  若取不到路径就会copy到指定文件
            if (path.isNullOrBlank()) {
                path = copyUriToMaterialFile(uri)
            }
        } catch (e: Exception) {
            Logger2.log(5, null, e, null)
        }
        // May be null, or blank, when neither step produced a path.
        return path
    }
}
