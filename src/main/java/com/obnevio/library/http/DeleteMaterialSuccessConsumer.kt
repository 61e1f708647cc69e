package com.obnevio.library.http

import com.obnevio.library.MaterialCallback
import com.obnevio.library.bean.Material
import model.ImportResult
import io.reactivex.functions.Consumer
import logging.Logger2
import java.io.File

internal class DeleteMaterialSuccessConsumer<T>(@Suppress("RedundantModalityModifier") private final val material: Material, @Suppress("RedundantModalityModifier") private final val callback: MaterialCallback?, private val status: ImportResult) : Consumer<T> {
    override fun accept(o: T) {
        val rows = o as Int
        // On zero rows no local row or file was left to delete; the server's delete still succeeded.
        if (rows > 0) {
            if (Logger2.instance.isLoggable(android.util.Log.INFO, null)) Logger2.instance.log(android.util.Log.INFO, null, null, "delete localFilePath = ${material.localFilePath}, rowsAffected = $rows")

            val path = material.localFilePath
            if (path != null) {
                try {
                    // Only paths containing com.obnevio, ignoring case, are deleted. Delete
                    // failures are printed and do not block the status callback.
                    if (path.contains("com.obnevio", true)) {
                        val localDstFile = File(path)
                        if (localDstFile.isFile && localDstFile.exists()) {
                            localDstFile.delete()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
        callback?.onSuccess(status)
    }
}
