package com.obnevio.library.http

import com.obnevio.library.MaterialCallback
import com.obnevio.library.bean.Material
import model.ImportResult
import io.reactivex.functions.Consumer
import logging.Logger2
import java.io.File

internal class DeleteMaterialLogSuccessConsumer<T>(@Suppress("RedundantModalityModifier") private final val material: Material, @Suppress("RedundantModalityModifier") private final val callback: MaterialCallback?, private val status: ImportResult) : Consumer<T> {
    override fun accept(o: T) {
        val rows = o as Int
        // Zero rows means no file removal; the server no longer holds the material either way.
        if (rows > 0) {
            // Logs only the row count, not the path.
            if (Logger2.instance.isLoggable(android.util.Log.INFO, null)) Logger2.instance.log(android.util.Log.INFO, null, null, "delete rowsAffected = $rows")

            val path = material.localFilePath
            if (path != null) {
                try {
                    // Paths without com.obnevio (any case) are kept. Delete errors are printed
                    // and do not block the callback.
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
