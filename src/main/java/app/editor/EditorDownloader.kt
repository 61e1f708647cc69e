package app.editor

import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import composer.ComposerType
import logging.Logger2
import java.io.File
import java.net.URL
import java.util.zip.ZipInputStream

/**
 * Downloads the external common editor (the zip at the common editor URL) into
 * externalEditor/commonEditor and unpacks it there. The URL it came from is kept next to it, so a
 * URL already unpacked is not downloaded again. The callback runs on the main thread and gets the
 * file URL of the new editor's index.html, the built-in page of [kind] when there was nothing new
 * to download, or onError when the download failed.
 */
class EditorDownloader(private val kind: ComposerType?, private val data: DynamicEditorData) {

    fun download(callback: EditorLoadCallback) {
        Thread {
            val result = try {
                val url = data.getExternalCommonEditorUrl()
                val base = File(data.getExternalPath() + "/externalEditor")
                val folder = File(base, "commonEditor")
                if (!data.useExternalCommonEditor() || url.isEmpty() ||
                    isCurrent(File(base, "CurrentCommonEditorURL.txt"), url, File(folder, "index.html"))) {
                    ComposerType.toValue(kind)
                } else {
                    Uri.fromFile(fetch(url, base, "commonEditor.zip", folder, File(base, "CurrentCommonEditorURL.txt"), "index.html")).toString()
                }
            } catch (e: Exception) {
                Logger2.log(Log.ERROR, null, e, "Failed to download the common editor")
                null
            }
            post(callback, result)
        }.start()
    }

    companion object {
        private val mainHandler = Handler(Looper.getMainLooper())

        /** Hands [result] to [callback] on the main thread; null is an error. */
        @JvmStatic
        fun post(callback: EditorLoadCallback, result: String?) {
            mainHandler.post { if (result != null) callback.onLoaded(result) else callback.onError() }
        }

        /** Whether [entry] was unpacked from [url], as [urlFile] records. */
        @JvmStatic
        fun isCurrent(urlFile: File, url: String, entry: File): Boolean =
            entry.exists() && urlFile.exists() && urlFile.readText() == url

        /**
         * Downloads the zip at [url] into [base]/[zipName], unpacks it into a fresh [folder], records
         * [url] in [urlFile] and returns the file [entryPage] in [folder].
         */
        @JvmStatic
        fun fetch(url: String, base: File, zipName: String, folder: File, urlFile: File, entryPage: String): File {
            base.mkdirs()
            val zip = File(base, zipName)
            URL(url).openStream().use { input -> zip.outputStream().use { input.copyTo(it) } }
            folder.deleteRecursively()
            folder.mkdirs()
            ZipInputStream(zip.inputStream()).use { zin ->
                var entry = zin.nextEntry
                while (entry != null) {
                    val out = File(folder, entry.name)
                    if (!out.canonicalPath.startsWith(folder.canonicalPath + File.separator)) {
                        // Entries that would land outside the folder are not unpacked.
                    } else if (entry.isDirectory) {
                        out.mkdirs()
                    } else {
                        out.parentFile?.mkdirs()
                        out.outputStream().use { zin.copyTo(it) }
                    }
                    entry = zin.nextEntry
                }
            }
            zip.delete()
            urlFile.writeText(url)
            return File(folder, entryPage)
        }
    }
}
