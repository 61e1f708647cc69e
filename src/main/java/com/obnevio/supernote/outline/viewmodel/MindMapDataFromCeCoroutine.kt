/*
 * Turns a JSON string from the CE editor into a mind-map attachment. Gson reads it into
 * MindMapBlockModuleInfo, and any image data is decoded and written to a timestamped PNG file. The
 * result carries the enml, file path, a hex string of the bytes, the MIME type and the file name.
 * Any exception, from parsing, decoding or file I/O, is returned as Either.Left rather than
 * thrown.
 */
package com.obnevio.supernote.outline.viewmodel

import android.text.TextUtils
import android.util.Base64
import app.common.Either
import com.evernote.android.edam.EDAMHashUtil
import com.evernote.util.ServiceLocator
import com.google.gson.Gson
import com.obnevio.supernote.outline.bean.MindMapBlockAttachment
import com.obnevio.supernote.outline.bean.MindMapBlockModuleInfo
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 解析来自CE的思维笔记数据
 */
fun mindMapDataFromCe(data: String): Either<Throwable, MindMapBlockAttachment> = try {
    val moduleInfo = Gson().fromJson(data, MindMapBlockModuleInfo::class.java)
    // Removing the data-URL prefix leaves only the Base64 body for the decoder; a null moduleInfo
    // or base64 becomes "" and leads to the empty attachment.
    val base64 = moduleInfo?.base64?.replace("data:image/png;base64,", "") ?: ""
    val mindMapBlockAttachment: MindMapBlockAttachment = if (!TextUtils.isEmpty(base64)) {
        // The pattern gives 14 digits from year down to second in the device locale, so names are
        // unique only to the second.
        val dateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
        val currentDate = Date()
        val timeStamp = dateFormat.format(currentDate)
        val imageName = "mindmapimage-$timeStamp.png"
        val fl = ServiceLocator.file()
        // The image is written into the user's own folder.
        val pathName = "${fl.getUserPath(ServiceLocator.accountManager().getAccount().userId, true)}/$imageName"
        // use closes the stream even when write throws, and that exception then reaches the catch
        // and becomes Left.
        FileOutputStream(pathName).use { fos ->
            fos.write(Base64.decode(base64, Base64.DEFAULT))
        }
        val recognition = EDAMHashUtil.bytesToHex(Base64.decode(base64, Base64.DEFAULT))
        MindMapBlockAttachment(moduleInfo?.enml, pathName, recognition, "image/png", imageName)
    } else {
        // With no image data the default attachment is returned, so moduleInfo.enml is not carried
        // over.
        MindMapBlockAttachment()
    }
    Either.Right(mindMapBlockAttachment)
} catch (e: Throwable) {
    Either.Left(e)
}
