/*
 * Saves image bytes as a PNG file in the shared Pictures directory and asks the media scanner to
 * index it. The name gets .png appended and is sanitized, then the file is made unique, created
 * and written, and success returns Right(Unit).
 */
package com.obnevio.mindmap.export

import android.media.MediaScannerConnection
import android.os.Environment
import com.balysv.materialmenu.CommonUtils
import com.evernote.Evernote
import app.common.Either
import java.io.File

internal class ImageSaveCoroutine(private val name: String, private val imageData: ByteArray){
  fun invokeSuspend(): Either<Throwable, Unit> {
    // Storage and write errors come back as Left instead of being thrown.
    return try {
      val application = Evernote.getAppContext()
      val pictured = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
      val sanitized = CommonUtils.sanitizeFileName("$name.png")
      val categorized = "${pictured.absolutePath}/$sanitized"
      val uniquefied = CommonUtils.uniqueFile(File(categorized))
      uniquefied.createNewFile()
      uniquefied.writeBytes(imageData)
      // With no callback the scan runs on its own, so a Right result does not mean indexing has
      // finished.
      MediaScannerConnection.scanFile(application, arrayOf(uniquefied.absolutePath), null, null)
      Either.Right(Unit)
    } catch (e: Throwable) {
      Either.Left(e)
    }
  }
}
