/*
 * Writes a string to a new timestamped .enml file in the temp folder and emits its file URI
 * through a Single that does the work on the IO scheduler, starting on subscription.
 */
package com.evernote.util

import android.net.Uri
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.schedulers.Schedulers
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException

object EnmlFileSaver {
    @JvmStatic
    fun saveContentAsEnmlFile(content: String): Single<Uri?> {
        return Single.create { emitter: SingleEmitter<Uri?> ->
            // The file goes in the app's default temp folder.
            val enmlFile: File? = File(ServiceLocator.file().defaultTempPath, "temp_" + System.currentTimeMillis() + ".enml")
            if (enmlFile == null) {
                emitter.onError(IOException("enmlFile is null"))
                return@create
            }
            try {
                // use closes the writer even when append throws. FileWriter encodes with the
                // platform default charset and replaces any file already at that path.
                BufferedWriter(FileWriter(enmlFile)).use { writer ->
                    writer.append(content)
                }
                val uri = Uri.fromFile(enmlFile)
                // Write failures, such as a missing temp folder, reach subscribers through onError
                // instead of being thrown to the caller.
                emitter.onSuccess(uri)
            } catch (e: Throwable) {
                emitter.onError(e)
            }
        }.subscribeOn(Schedulers.io())
    }
}
