/*
 * Handles a successful delete. The item is cast to an Int row count. Only when that count is
 * positive is the parent material's local file removed from disk and the parent's callback given
 * ImportResult.SUCCESS.
 */
package com.obnevio.library.http

import model.ImportResult
import io.reactivex.functions.Consumer
import logging.Logger2
import java.io.File

internal class DeleteFileSuccessConsumer<T>(private val parent: MaterialApiClient.DeleteCallback) : Consumer<T> {
    override fun accept(o: T) {
        val rows = o as Int
        if (rows > 0) {
            if (Logger2.instance.isLoggable(android.util.Log.INFO, null)) Logger2.instance.log(android.util.Log.INFO, null, null, "delete localFilePath = ${parent.material.localFilePath}, rowsAffected = $rows")

            val path = parent.material.localFilePath
            if (path != null) {
                try {
                    // Only paths containing com.obnevio, in any case, are removed. Errors are
                    // printed and do not stop the success callback.
                    if (path.contains("com.obnevio", true)) {
                        val localDstFile = File(path)
                        // isFile excludes directories, so a path naming a folder is left
                        // untouched.
                        if (localDstFile.isFile && localDstFile.exists()) {
                            localDstFile.delete()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            // This sits inside the rows check, so with zero or negative rows the callback hears
            // nothing at all.
            parent.materialCallback?.onSuccess(ImportResult.SUCCESS)
        }
    }
}
