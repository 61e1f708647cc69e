package app.editor

import android.net.Uri
import android.util.Log
import logging.Logger2
import java.io.File

/**
 * Opens an external editor from its current URL: the editor's zip is downloaded into its folder
 * under the editor's external path and unpacked once; the URL file beside it records the URL, so
 * the next open with the same URL uses the unpacked copy. The callback (on the main thread) gets
 * the file URL of the editor's entry page, or onError when the editor could not be had.
 */
class ExternalEditorLoader(private val data: DynamicEditorData) {

    fun open(editor: EditorBase, callback: EditorLoadCallback) {
        Thread {
            val result = try {
                val base = File(editor.getExternalEditorPath())
                val folder = File(base, editor.folderName)
                val urlFile = File(base, editor.getUrlFileName())
                val url = editor.getCurrentUrl()
                val entry = File(folder, editor.getEntryPage())
                if (EditorDownloader.isCurrent(urlFile, url, entry)) entry
                else EditorDownloader.fetch(url, base, editor.zipFileName, folder, urlFile, editor.getEntryPage())
            } catch (e: Exception) {
                Logger2.log(Log.ERROR, null, e, "Failed to load the " + editor.editorName + " editor")
                null
            }
            EditorDownloader.post(callback, result?.let { Uri.fromFile(it).toString() })
        }.start()
    }
}
