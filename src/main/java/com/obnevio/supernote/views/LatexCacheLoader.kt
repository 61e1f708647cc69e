/*
 * Runs in an Anko background context to find the LaTeX symbols for an InsertLatexDialog. It reads
 * the JSON cache in the mobile_math_latexs folder under the app's file root, creating that folder
 * if needed. The cache is used only when every listed symbol's image file exists. A usable cache
 * is handed to the dialog on the UI thread. Otherwise the shared LatexManager gets a listener and
 * is asked to load, and that listener hands the result to the dialog.
 */
package com.obnevio.supernote.views

import com.evernote.util.ServiceLocator
import com.obnevio.supernote.latex.LatexLoader
import com.obnevio.supernote.latex.LatexManager
import com.obnevio.supernote.latex.bean.Latex
import com.obnevio.supernote.latex.bean.LatexCache
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import java.io.File

internal class LatexCacheLoader(private val dialog: InsertLatexDialog) : Function1<AnkoAsyncContext<InsertLatexDialog>, Unit> {
    override fun invoke(asyncContext: AnkoAsyncContext<InsertLatexDialog>) {
        val rootPath: String = try {
            val path = ServiceLocator.file().getRootPath() + "/mobile_math_latexs"
            val rootDirPath = File(path)
            if (!rootDirPath.isDirectory) {
                rootDirPath.mkdirs()
            }
            path
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
        val jsonPath = "$rootPath/mobile_math_latexs.json"
        val cache = File(jsonPath)
        val latexCache = if (!cache.exists()) {
            null
        } else {
            // the cache is only usable when every symbol image is present
            LatexLoader.loadLatexCache(cache)?.let { l ->
                if (l.listAll().filter { v: Latex ->
                        val path = try {
                            val path = ServiceLocator.file().getRootPath() + "/mobile_math_latexs"
                            val rootDirPath = File(path)
                            if (!rootDirPath.isDirectory) {
                                rootDirPath.mkdirs()
                            }
                            path
                        } catch (e: Exception) {
                            e.printStackTrace()
                            ""
                        }
                        // v.image is appended as-is to the folder path, with no separator added
                        // between them.
                        val image = path + v.image
                        !File(image).exists()
                    }.isNotEmpty()) {
                    null
                } else {
                    l
                }
            }
        }
        if (latexCache != null) {
            asyncContext.uiThread {
                InsertLatexDialog.populateSymbols(dialog, latexCache)
            }
        } else {
            val manager = LatexManager.sharedInstance
            manager.setListener(
                object : LatexManager.LatexLoadListener {
                    override fun onSuccess(cache: LatexCache) {
                        InsertLatexDialog.populateSymbols(dialog, cache)
                    }

                    // On error the dialog receives no symbols and stays as it is.
                    override fun onError() {
                        // do nothing
                    }
                }
            )
            manager.load()
        }
    }
}
