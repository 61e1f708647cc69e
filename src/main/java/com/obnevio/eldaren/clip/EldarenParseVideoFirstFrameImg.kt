/*
 * Grabs the first frame of a local or remote video, optionally shrinks it and returns it as JPEG
 * bytes. getVideoImg runs a MediaMetadataRetriever, then scales the frame according to kind, then
 * compresses it. getImgFileFromBitmap writes a bitmap instead as a uniquely named JPEG under the
 * per-user directory in path.
 */
package com.obnevio.eldaren.clip

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.provider.MediaStore
import android.webkit.WebSettings
import com.evernote.Evernote
import com.evernote.util.ServiceLocator
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.roundToInt

object EldarenParseVideoFirstFrameImg {
    /**
     * Evaluated once on first access, so the user id current at that moment stays fixed for the
     * life of this object.
     */
    val path: String by lazy {
        "${
            ServiceLocator.file()
                .getUserPath(ServiceLocator.accountManager().account.userId, false)
        }/collections".trimIndent()
    }

    /**
     * A null bitmap gives null; the stream is closed in every case.
     */
    private fun getImgByteFromBitMap(bitmap: Bitmap?): ByteArray? {
        var bos: ByteArrayOutputStream? = null
        try {
            if (bitmap != null) {
                bos = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
                return bos.toByteArray()
            }
        } finally {
            if (bos != null) {
                try {
                    bos.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        return null
    }

    @Throws(FileNotFoundException::class)
    private fun getImgFileFromBitmap(bitmap: Bitmap?): File {
        val dir = File(path)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val imgFile = File(dir, Evernote.generateUuid() + "-cover.jpg")
        FileOutputStream(imgFile).use { bos ->
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
            }
        }
        return imgFile
    }

    /**
     * 获取显示缩略图  网络请求需要给userAgent
     */
    fun getVideoImg(videoPath: String, kind: Int = MediaStore.Images.Thumbnails.MINI_KIND): ByteArray? {
        var frameOrigin: Bitmap? = null
        val mmr = MediaMetadataRetriever()
        try {
            // Remote sources get the WebView default User-Agent header, as the doc comment notes
            // some servers require.
            if (videoPath.startsWith("http://") || videoPath.startsWith("https://")) {
                val headers: HashMap<String, String> = HashMap()
                val userAgent = WebSettings.getDefaultUserAgent(Evernote.getEvernoteApplicationContext())
                headers["User-Agent"] = userAgent
                mmr.setDataSource(videoPath, headers)
            } else {
                mmr.setDataSource(videoPath)
            }
            // OPTION_CLOSEST_SYNC with time 0 picks the sync frame nearest the start of the video.
            frameOrigin =
                mmr.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } catch (e: RuntimeException) {
            e.printStackTrace()
        } finally {
            try {
                // Release runs whether or not retrieval succeeded; its own runtime errors are
                // swallowed.
                mmr.release()
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }
        }
        if (frameOrigin == null) {
            return null
        }
        var frame : Bitmap? = frameOrigin
        // MINI_KIND caps the longer side at MIN_PIC_SIZE while keeping the aspect ratio: 1920x1080
        // gives a scale of 512/1920, about 0.267, and so 512x288. Frames whose longer side is 512
        // or less are kept as they are.
        if (kind == MediaStore.Images.Thumbnails.MINI_KIND) {
            // 获取视频的宽和高
            val width = frame!!.width
            val height = frame.height
            // 计算缩放比例
            val base = Math.max(width, height)
            if (base > 512) {
                val scale = MIN_PIC_SIZE / base
                // 等比缩放图片
                frame = Bitmap.createScaledBitmap(frame, (width * scale).roundToInt(),
                    (height * scale).roundToInt(), true)
            }
        } else if (kind == MediaStore.Images.Thumbnails.MICRO_KIND) {
            // MICRO_KIND center-crops to 96x96 and recycles the source bitmap. Any other kind
            // keeps the full, unscaled frame.
            frame = ThumbnailUtils.extractThumbnail(frame, 96, 96,ThumbnailUtils.OPTIONS_RECYCLE_INPUT)
        }
        return getImgByteFromBitMap(frame)
    }

    /**
     * A Float, so MIN_PIC_SIZE / base is floating-point division and not integer division, which
     * would give 0.
     */
    private const val MIN_PIC_SIZE = 512.0f
}
